#!/bin/bash
# Stand-in for the app's native FFmpeg library on the JVM host: compiles
# libffmpeg.so and libffmpegjni.so into OUTDIR against Debian's FFmpeg 5.1
# and the JDK's JNI headers.  Usage: build.sh OUTDIR
set -e
OUT=${1:?usage: build.sh OUTDIR}
SRC=$(cd "$(dirname "$0")" && pwd)
JH=${JAVA_HOME:-}
if [ ! -f "$JH/include/jni.h" ]; then
    JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
[ -f "$JH/include/jni.h" ] || { echo "build.sh: no jni.h under $JH/include" >&2; exit 1; }
CC=${CC:-gcc}
CFLAGS="-O2 -Wall -fPIC -I$JH/include -I$JH/include/linux"
LIBS="-lavformat -lavcodec -lavutil -lswscale -lswresample"
mkdir -p "$OUT"
$CC $CFLAGS -shared -o "$OUT/libffmpeg.so" "$SRC/ffmpeg.c" -Wl,--no-as-needed $LIBS
$CC $CFLAGS -shared -o "$OUT/libffmpegjni.so" "$SRC/ffmpegjni.c" $LIBS -lpthread
