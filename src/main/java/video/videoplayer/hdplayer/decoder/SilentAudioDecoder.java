package video.videoplayer.hdplayer.decoder;

import video.videoplayer.hdplayer.contract.PlayerController;

/**
 * Stands in when the audio cannot be decoded (or there is none): plays nothing, but runs the
 * clock and reports the position and the duration like the others.
 */
public class SilentAudioDecoder extends AudioDecoder {

    public SilentAudioDecoder(PlayerController controller) {
        super(controller);
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    protected Chunk readChunk() {
        return null;
    }

    @Override
    protected void seekCodec(long targetUs) {
    }

    @Override
    protected void selectTrack(int index) {
    }

    @Override
    protected boolean isEndOfStream() {
        return true;
    }

    @Override
    protected void freeCodec() {
    }
}
