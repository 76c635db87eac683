/*
 * Recognises and decodes internal subtitle source strings, delegating every call to
 * InternalSourceCodec.
 */
package video.videoplayer.hdplayer.util

object InternalSource {
    val codec = InternalSourceCodec
    fun getSourceId(src: String): Int {
        return codec.decodeSourceId(src)
    }

    fun getLanguageTag(src: String): String {
        return codec.decodeLanguageTag(src)
    }

    fun isInternal(src: String): Boolean {
        return codec.isInternal(src)
    }

    /**
     * Internal sources are encoded as "[Internal]#<id>#<languageTag>".
     */
    object InternalSourceCodec {
        /**
         * Splits on every '#', so "[Internal]#3#en" gives 3; a string with fewer parts throws
         * IndexOutOfBoundsException, and a non-numeric id throws NumberFormatException.
         */
        fun decodeSourceId(src: String): Int {
            val text = src.split("#")
            return text[1].toInt()
        }

        fun encode(id: Int, languageTag: String): String {
            return "[Internal]#" + id + "#" + languageTag
        }

        fun decodeLanguageTag(src: String): String {
            return src.split("#")[2]
        }

        /**
         * The prefix check ignores case.
         */
        fun isInternal(src: String): Boolean {
            return src.startsWith("[Internal]", true)
        }
    }
}
