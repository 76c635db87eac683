/*
 * Stand-in for the app's native FFmpeg library (libffmpeg.so) on the JVM host.
 * It only links Debian's FFmpeg libraries (built with --no-as-needed), so that
 * System.loadLibrary("ffmpeg") pulls them in before libffmpegjni.so is loaded.
 */
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/avutil.h>
#include <libswscale/swscale.h>
#include <libswresample/swresample.h>

const char *ffmpeg_stand_in_version(void)
{
    return av_version_info();
}
