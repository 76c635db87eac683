/*
 * Concatenates the subtitle paths of all kinds into one list, ordered by SubtitleKind declaration
 * order and then by each kind's list order.
 */
package video.videoplayer.hdplayer.manager

import video.videoplayer.hdplayer.manager.SubtitleManager.SubtitleKind

/**
 * A class that flattens [SubtitleKind] maps to lists of subtitle paths.
 */
object SubtitleMapFlattener {

    fun flatten(map: HashMap<SubtitleKind, ArrayList<String>>): ArrayList<String> {
        return flattenValues(map)
    }

    /**
     * Kinds absent from the map are skipped, so an empty map gives an empty list; duplicate paths
     * are kept.
     */
    private fun flattenValues(map: HashMap<SubtitleKind, ArrayList<String>>): ArrayList<String> {
        val paths = ArrayList<String>()
        for (kind in SubtitleKind.values()) {
            val kindPaths = map[kind]
            if (kindPaths != null) {
                paths.addAll(kindPaths)
            }
        }
        return paths
    }
}
