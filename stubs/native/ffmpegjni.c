/*
 * Stand-in for the app's native FFmpeg library (libffmpegjni.so) on the JVM host.
 * Implements the native methods of tv.renlera.medialibrary that the app calls
 * (FFMediaCodec and its audio/video/subtitle subclasses, FFMediaInfo, FFPicture,
 * FFSubtitleInfo, FFSurfaceView) on top of Debian's FFmpeg 5.1. FFSurfaceView does not draw:
 * the host has no GL, so render/drop only keep or release the decoded frame. It also reads the
 * tracks for the ExoPlayer stand-in (com.google.android.exoplayer2.SimpleExoPlayer).
 *
 * Contract chosen for the Java side:
 *  - Track indexes (open, change, language/codec queries) count streams of that
 *    kind only (0 = first audio/video/subtitle stream; cover art is not video).
 *    An invalid index at open falls back to 0; an invalid change is ignored.
 *  - Reported times are in ms from the file start (a positive container start
 *    time counts as 0); seeks skip decoded frames before the target second.
 *  - Audio: 16-bit native-order interleaved PCM at the stream's sample rate,
 *    mono kept mono, everything else down-mixed to stereo; sampleRate and
 *    channelCount report the output format. nativeGetAudioBuffer returns the
 *    chunk's sample count (all channels), 0 when nothing was decoded; a chunk
 *    larger than the capacity is kept and delivered by the next call.
 *  - Video: nativeDequeuOutputBuffer returns the frame pts in ms, -1 if none.
 *  - Subtitles: dequeue returns the front event's plain text (ASS markup
 *    stripped; "" for bitmap subtitles), decoding one if none is held; the pts
 *    getters report the same front; release drops it. End is -1 if unknown.
 *  - A handle is used from several Java threads; every call locks its mutex.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/avutil.h>
#include <libavutil/bprint.h>
#include <libavutil/cpu.h>
#include <libavutil/display.h>
#include <libavutil/fifo.h>
#include <libavutil/time.h>
#include <libswresample/swresample.h>
#include <libswscale/swscale.h>

#define FN(cls, name) Java_tv_renlera_medialibrary_##cls##_##name

enum { A, V, S, NK }; /* stream kinds */
static const enum AVMediaType kType[NK] = { AVMEDIA_TYPE_AUDIO, AVMEDIA_TYPE_VIDEO, AVMEDIA_TYPE_SUBTITLE };
static const AVRational kMs = { 1, 1000 };

typedef struct {
    pthread_mutex_t lock;
    AVFormatContext *fmt;
    int st[NK];                /* chosen stream index per kind, -1 = none */
    AVCodecContext *dec[NK];   /* opened decoder, NULL = not available */
    AVFifo *q[NK];             /* packets read for one kind while another was reading */
    int active[NK];            /* started or dequeued; packets of other kinds are dropped */
    int demux_eof, eof, buffering;
    int64_t start_ms, target_ms;
    /* audio */
    SwrContext *swr;
    AVChannelLayout swr_in;
    int swr_rate, swr_fmt, out_rate, out_ch;
    uint8_t *pcm;
    int pcm_cap, pcm_n;        /* pending chunk: pcm_n samples per channel, 0 = none */
    int64_t pcm_pts, a_next_ms;
    /* video */
    AVFrame *vframe, *tmp;
    int64_t v_pts;
    /* subtitle front */
    char *sub_text;
    int has_sub;
    int64_t sub_start, sub_end;
} Handle;

/* ---------- JNI helpers ---------- */

static jstring jstr(JNIEnv *env, const char *s)
{
    if (!s) return NULL;
    jsize n = strlen(s);
    jbyteArray b = (*env)->NewByteArray(env, n);
    if (!b) return NULL;
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *)s);
    jclass c = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jstring r = (*env)->NewObject(env, c, m, b, cs);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env), r = NULL;
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, b);
    return r;
}

static char *cstr(JNIEnv *env, jstring s) /* UTF-8 copy, free() it */
{
    if (!s) return NULL;
    jclass c = (*env)->GetObjectClass(env, s);
    jmethodID m = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray b = (*env)->CallObjectMethod(env, s, m, cs);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env), b = NULL;
    char *r = NULL;
    if (b) {
        jsize n = (*env)->GetArrayLength(env, b);
        r = malloc(n + 1);
        (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *)r);
        r[n] = 0;
    }
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, c);
    return r;
}

static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    if (!f) (*env)->ExceptionClear(env);
    return f;
}

#define SET(T, sig, o, name, v) do { jfieldID f_ = fid(env, o, name, sig); \
        if (f_) (*env)->Set##T##Field(env, o, f_, v); } while (0)
#define SET_LONG(o, n, v)   SET(Long, "J", o, n, (jlong)(v))
#define SET_INT(o, n, v)    SET(Int, "I", o, n, (jint)(v))
#define SET_FLOAT(o, n, v)  SET(Float, "F", o, n, (jfloat)(v))
#define SET_DOUBLE(o, n, v) SET(Double, "D", o, n, (jdouble)(v))

static void set_str(JNIEnv *env, jobject o, const char *name, const char *s)
{
    jfieldID f = fid(env, o, name, "Ljava/lang/String;");
    if (!f) return;
    jstring js = jstr(env, s ? s : "none");
    (*env)->SetObjectField(env, o, f, js);
    (*env)->DeleteLocalRef(env, js);
}

/* ---------- FFmpeg helpers ---------- */

static const struct { int flag; const char *name; } kCpu[] = {
#if defined(__x86_64__) || defined(__i386__)
    { AV_CPU_FLAG_MMX, "mmx" }, { AV_CPU_FLAG_SSE, "sse" }, { AV_CPU_FLAG_SSE2, "sse2" },
    { AV_CPU_FLAG_SSE3, "sse3" }, { AV_CPU_FLAG_SSSE3, "ssse3" }, { AV_CPU_FLAG_SSE4, "sse4.1" },
    { AV_CPU_FLAG_SSE42, "sse4.2" }, { AV_CPU_FLAG_AVX, "avx" }, { AV_CPU_FLAG_AVX2, "avx2" },
#elif defined(__aarch64__) || defined(__arm__)
    { AV_CPU_FLAG_ARMV8, "armv8" }, { AV_CPU_FLAG_NEON, "neon" }, { AV_CPU_FLAG_VFP, "vfp" },
#endif
    { 0, NULL }
};

static pthread_once_t g_once = PTHREAD_ONCE_INIT;
static void global_init(void)
{
    av_log_set_level(AV_LOG_ERROR);
    avformat_network_init();
}

static AVFormatContext *open_input(const char *path)
{
    AVFormatContext *fmt = NULL;
    pthread_once(&g_once, global_init);
    if (!path || avformat_open_input(&fmt, path, NULL, NULL) < 0) return NULL;
    if (avformat_find_stream_info(fmt, NULL) < 0) avformat_close_input(&fmt);
    return fmt;
}

/* Index of the n-th stream of a kind (attached cover pictures are not video), -1 if none. */
static int nth_stream(AVFormatContext *fmt, int kind, int n)
{
    for (unsigned i = 0; fmt && i < fmt->nb_streams; i++) {
        AVStream *s = fmt->streams[i];
        if (s->codecpar->codec_type != kType[kind] || (s->disposition & AV_DISPOSITION_ATTACHED_PIC)) continue;
        if (n-- == 0) return i;
    }
    return -1;
}

static int count_streams(AVFormatContext *fmt, int kind)
{
    int n = 0;
    while (nth_stream(fmt, kind, n) >= 0) n++;
    return n;
}

static jstring stream_lang(JNIEnv *env, AVFormatContext *fmt, int kind, int n)
{
    int i = nth_stream(fmt, kind, n);
    if (i < 0) return NULL;
    AVDictionaryEntry *e = av_dict_get(fmt->streams[i]->metadata, "language", NULL, 0);
    return jstr(env, e ? e->value : "und");
}

static jstring stream_codec(JNIEnv *env, AVFormatContext *fmt, int kind, int n)
{
    int i = nth_stream(fmt, kind, n);
    return i < 0 ? NULL : jstr(env, avcodec_get_name(fmt->streams[i]->codecpar->codec_id));
}

static AVCodecContext *open_decoder(AVStream *s)
{
    const AVCodec *codec = avcodec_find_decoder(s->codecpar->codec_id);
    AVCodecContext *c = codec ? avcodec_alloc_context3(codec) : NULL;
    if (!c) return NULL;
    c->pkt_timebase = s->time_base;
    c->thread_count = s->codecpar->codec_type == AVMEDIA_TYPE_VIDEO ? 0 : 1;
    if (avcodec_parameters_to_context(c, s->codecpar) < 0 || avcodec_open2(c, codec, NULL) < 0)
        avcodec_free_context(&c);
    return c;
}

static const char *codec_long_name(AVStream *s)
{
    const AVCodecDescriptor *d = avcodec_descriptor_get(s->codecpar->codec_id);
    return d && d->long_name ? d->long_name : "none";
}

/* The audio stream's fields, set again when the audio track changes. */
static void set_audio_fields(JNIEnv *env, jobject o, AVStream *s, int rate, int channels)
{
    set_str(env, o, "audioCodecName", avcodec_get_name(s->codecpar->codec_id));
    set_str(env, o, "audioCodecLongName", codec_long_name(s));
    SET_INT(o, "sampleRate", rate);
    SET_INT(o, "channelCount", channels);
}

/* Fills the fields FFMediaCodec and FFMediaInfo share (same names in both classes). */
static void fill_fields(JNIEnv *env, jobject o, AVFormatContext *fmt, const char *path,
                        int a, int v, int rate, int channels)
{
    const AVInputFormat *in = fmt->iformat;
    char shortname[32], mime[64];
    av_strlcpy(shortname, in->name, sizeof(shortname));
    shortname[strcspn(shortname, ",")] = 0;
    const AVOutputFormat *of = av_guess_format(NULL, path, NULL);
    if (!of || !of->mime_type) of = av_guess_format(shortname, NULL, NULL);
    const char *m = of && of->mime_type ? of->mime_type : in->mime_type;
    if (m) {
        av_strlcpy(mime, m, sizeof(mime));
        mime[strcspn(mime, ",")] = 0;
    } else {
        snprintf(mime, sizeof(mime), "%s/%s", v >= 0 ? "video" : "audio", shortname);
    }

    SET_LONG(o, "durationUs", fmt->duration != AV_NOPTS_VALUE ? fmt->duration : 0);
    set_str(env, o, "mimeType", mime);
    set_str(env, o, "inputFormatName", in->name);
    set_str(env, o, "inputFormatLongName", in->long_name);
    set_str(env, o, "inputFormatExtension", in->extensions);
    if (a >= 0) set_audio_fields(env, o, fmt->streams[a], rate, channels);
    if (v >= 0) {
        AVStream *s = fmt->streams[v];
        set_str(env, o, "videoCodecName", avcodec_get_name(s->codecpar->codec_id));
        set_str(env, o, "videoCodecLongName", codec_long_name(s));
        AVRational fr = av_guess_frame_rate(fmt, s, NULL);
        SET_DOUBLE(o, "frameRate", fr.num && fr.den ? av_q2d(fr) : 0.0);
        SET_FLOAT(o, "frameWidth", s->codecpar->width);
        SET_FLOAT(o, "frameHeight", s->codecpar->height);
    }
}

/* A positive file start time (e.g. MPEG-TS) is taken as time 0; a negative one (codec priming) is kept. */
static int64_t start_us(AVFormatContext *fmt)
{
    return fmt->start_time != AV_NOPTS_VALUE && fmt->start_time > 0 ? fmt->start_time : 0;
}

static int64_t to_ms(Handle *h, int64_t ts, AVRational tb)
{
    return av_rescale_q(ts, tb, kMs) - h->start_ms;
}

static void flush_queue(Handle *h, int k)
{
    AVPacket *p;
    while (av_fifo_read(h->q[k], &p, 1) >= 0) av_packet_free(&p);
}

static void clear_sub(Handle *h)
{
    av_freep(&h->sub_text);
    h->has_sub = 0;
}

/* Chooses the n-th stream of a kind and opens its decoder; returns -1 if there is no such stream. */
static int select_stream(Handle *h, int k, int n)
{
    int i = nth_stream(h->fmt, k, n);
    if (i < 0) return -1;
    if (i == h->st[k]) return 0;
    avcodec_free_context(&h->dec[k]);
    flush_queue(h, k);
    h->st[k] = i;
    h->dec[k] = open_decoder(h->fmt->streams[i]);
    if (k == A) {
        AVCodecParameters *p = h->fmt->streams[i]->codecpar;
        h->out_rate = p->sample_rate > 0 ? p->sample_rate : 44100;
        h->out_ch = p->ch_layout.nb_channels == 1 ? 1 : 2;
        swr_free(&h->swr);
        h->pcm_n = 0;
    }
    if (k == S) clear_sub(h);
    for (int j = 0; j < (int)h->fmt->nb_streams; j++)
        h->fmt->streams[j]->discard = (j == h->st[A] || j == h->st[V] || j == h->st[S]) ? AVDISCARD_DEFAULT : AVDISCARD_ALL;
    return 0;
}

/* Next packet of kind k; packets of other active kinds are queued, the rest dropped. */
static int next_packet(Handle *h, int k, AVPacket **out)
{
    if (av_fifo_read(h->q[k], out, 1) >= 0) return 0;
    if (h->demux_eof) return AVERROR_EOF;
    AVPacket *p = av_packet_alloc();
    for (;;) {
        int r = av_read_frame(h->fmt, p);
        if (r == AVERROR(EAGAIN)) { av_usleep(10000); continue; }
        if (r < 0) { h->demux_eof = 1; av_packet_free(&p); return AVERROR_EOF; }
        if (p->stream_index == h->st[k]) { *out = p; return 0; }
        for (int j = 0; j < NK; j++) {
            if (j != k && h->active[j] && p->stream_index == h->st[j]) {
                AVPacket *c = av_packet_alloc();
                av_packet_move_ref(c, p);
                if (av_fifo_write(h->q[j], &c, 1) < 0) av_packet_free(&c);
            }
        }
        av_packet_unref(p);
    }
}

/* Next decoded audio/video frame of kind k (0), or <0 at the end. */
static int decode_frame(Handle *h, int k, AVFrame *f)
{
    for (;;) {
        int r = avcodec_receive_frame(h->dec[k], f);
        if (r == AVERROR_EOF) h->eof = 1;
        if (r != AVERROR(EAGAIN)) return r;
        AVPacket *p = NULL;
        avcodec_send_packet(h->dec[k], next_packet(h, k, &p) < 0 ? NULL : p);
        av_packet_free(&p);
    }
}

/* Makes sure a PCM chunk is pending; returns its size in samples over all channels, 0 if none. */
static int audio_chunk(Handle *h)
{
    AVFrame *f = h->tmp;
    h->active[A] = 1;
    while (!h->pcm_n && h->dec[A] && decode_frame(h, A, f) == 0) {
        AVStream *s = h->fmt->streams[h->st[A]];
        int64_t pts = f->best_effort_timestamp != AV_NOPTS_VALUE ? to_ms(h, f->best_effort_timestamp, s->time_base) : h->a_next_ms;
        h->a_next_ms = pts + (f->sample_rate > 0 ? f->nb_samples * 1000LL / f->sample_rate : 0);
        if (h->a_next_ms <= h->target_ms) { av_frame_unref(f); continue; }
        AVChannelLayout in = { 0 }; /* av_channel_layout_copy frees what its target held */
        if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC) av_channel_layout_default(&in, f->ch_layout.nb_channels);
        else av_channel_layout_copy(&in, &f->ch_layout);
        if (!h->swr || f->sample_rate != h->swr_rate || f->format != h->swr_fmt || av_channel_layout_compare(&in, &h->swr_in)) {
            AVChannelLayout out;
            av_channel_layout_default(&out, h->out_ch);
            swr_free(&h->swr);
            av_channel_layout_uninit(&h->swr_in);
            av_channel_layout_copy(&h->swr_in, &in);
            h->swr_rate = f->sample_rate;
            h->swr_fmt = f->format;
            if (swr_alloc_set_opts2(&h->swr, &out, AV_SAMPLE_FMT_S16, h->out_rate, &in, f->format, f->sample_rate, 0, NULL) < 0
                || swr_init(h->swr) < 0)
                swr_free(&h->swr);
        }
        av_channel_layout_uninit(&in);
        if (h->swr) {
            int max = swr_get_out_samples(h->swr, f->nb_samples);
            if (max * h->out_ch * 2 > h->pcm_cap) {
                av_free(h->pcm);
                h->pcm_cap = max * h->out_ch * 2;
                h->pcm = av_malloc(h->pcm_cap);
            }
            int n = h->pcm ? swr_convert(h->swr, &h->pcm, max, (const uint8_t **)f->extended_data, f->nb_samples) : 0;
            if (n > 0) { h->pcm_n = n; h->pcm_pts = pts; h->buffering = 0; }
        }
        av_frame_unref(f);
    }
    return h->pcm_n * h->out_ch;
}

/* ASS dialogue "ReadOrder,Layer,Style,Name,MarginL,MarginR,MarginV,Effect,Text" to plain text. */
static void append_ass(AVBPrint *b, const char *t)
{
    for (int c = 0; c < 8 && t; c++) if ((t = strchr(t, ','))) t++;
    while (t && *t) {
        const char *e;
        if (*t == '{' && (e = strchr(t, '}'))) t = e + 1;
        else if (*t == '\\' && (t[1] == 'N' || t[1] == 'n')) av_bprint_chars(b, '\n', 1), t += 2;
        else if (*t == '\\' && t[1] == 'h') av_bprint_chars(b, ' ', 1), t += 2;
        else av_bprint_chars(b, *t++, 1);
    }
}

/* Makes sure a subtitle event is held at the front; returns 1 if one is. */
static int sub_front(JNIEnv *env, jobject o, Handle *h)
{
    AVPacket *p;
    h->active[S] = 1;
    while (!h->has_sub && h->dec[S]) {
        if (next_packet(h, S, &p) < 0) { h->eof = 1; break; }
        AVSubtitle sub;
        int got = 0;
        if (avcodec_decode_subtitle2(h->dec[S], &sub, &got, p) >= 0 && got) {
            int64_t base = sub.pts != AV_NOPTS_VALUE ? to_ms(h, sub.pts, AV_TIME_BASE_Q)
                         : p->pts != AV_NOPTS_VALUE ? to_ms(h, p->pts, h->fmt->streams[h->st[S]]->time_base) : 0;
            int64_t end = sub.end_display_time && sub.end_display_time != UINT32_MAX ? base + sub.end_display_time : -1;
            if ((end >= 0 ? end : base) >= h->target_ms) {
                AVBPrint b;
                av_bprint_init(&b, 0, AV_BPRINT_SIZE_UNLIMITED);
                for (unsigned i = 0; i < sub.num_rects; i++) {
                    AVSubtitleRect *r = sub.rects[i];
                    if (r->type != SUBTITLE_ASS && r->type != SUBTITLE_TEXT) continue;
                    if (b.len) av_bprint_chars(&b, '\n', 1);
                    if (r->type == SUBTITLE_ASS) append_ass(&b, r->ass);
                    else av_bprintf(&b, "%s", r->text ? r->text : "");
                }
                av_bprint_finalize(&b, &h->sub_text);
                h->sub_start = base + sub.start_display_time;
                h->sub_end = end;
                h->has_sub = 1;
                h->buffering = 0;
            }
            avsubtitle_free(&sub);
        }
        av_packet_free(&p);
    }
    if (h->has_sub) {
        SET_LONG(o, "subtitleFrameStartPtsMs", h->sub_start);
        SET_LONG(o, "subtitleFrameEndPtsMs", h->sub_end);
    }
    return h->has_sub;
}

static void seek_handle(Handle *h, jlong sec)
{
    if (sec < 0) sec = 0;
    int64_t ts = sec * AV_TIME_BASE + start_us(h->fmt);
    if (av_seek_frame(h->fmt, -1, ts, AVSEEK_FLAG_BACKWARD) < 0) av_seek_frame(h->fmt, -1, ts, 0);
    for (int k = 0; k < NK; k++) {
        flush_queue(h, k);
        if (h->dec[k]) avcodec_flush_buffers(h->dec[k]);
    }
    swr_free(&h->swr);
    h->pcm_n = 0;
    av_frame_unref(h->vframe);
    clear_sub(h);
    h->demux_eof = h->eof = 0;
    h->buffering = 1;
    h->target_ms = h->a_next_ms = h->v_pts = sec * 1000;
}

static void free_handle(Handle *h)
{
    for (int k = 0; k < NK; k++) {
        flush_queue(h, k);
        av_fifo_freep2(&h->q[k]);
        avcodec_free_context(&h->dec[k]);
    }
    swr_free(&h->swr);
    av_channel_layout_uninit(&h->swr_in);
    av_free(h->pcm);
    av_frame_free(&h->vframe);
    av_frame_free(&h->tmp);
    clear_sub(h);
    avformat_close_input(&h->fmt);
    pthread_mutex_destroy(&h->lock);
    av_free(h);
}

#define HANDLE(ptr) ((Handle *)(intptr_t)(ptr))
/* Runs the body with the handle h locked; does nothing if ptr is 0. */
#define LOCKED(ptr, ...) do { Handle *h = HANDLE(ptr); if (h) { \
        pthread_mutex_lock(&h->lock); __VA_ARGS__; pthread_mutex_unlock(&h->lock); } } while (0)

/* ---------- FFMediaCodec ---------- */

JNIEXPORT void JNICALL FN(FFMediaCodec, nativeInitFFmpeg)(JNIEnv *env, jclass cls)
{
    pthread_once(&g_once, global_init);
    jfieldID f = (*env)->GetStaticFieldID(env, cls, "cpuFeatures", "[Ljava/lang/String;");
    if (!f) { (*env)->ExceptionClear(env); return; }
    jobjectArray arr = (*env)->GetStaticObjectField(env, cls, f);
    if (!arr) return;
    int flags = av_get_cpu_flags(), n = 0, len = (*env)->GetArrayLength(env, arr);
    for (int i = 0; kCpu[i].name && n < len; i++) {
        if (!(flags & kCpu[i].flag)) continue;
        jstring s = jstr(env, kCpu[i].name);
        (*env)->SetObjectArrayElement(env, arr, n++, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, arr);
}

JNIEXPORT jlong JNICALL FN(FFMediaCodec, nativeOpenMediaFile)(JNIEnv *env, jobject o, jstring jpath,
                                                             jint ai, jint vi, jint si)
{
    char *path = cstr(env, jpath);
    AVFormatContext *fmt = open_input(path);
    if (!fmt) { free(path); return 0; }
    Handle *h = av_mallocz(sizeof(*h));
    pthread_mutex_init(&h->lock, NULL);
    h->fmt = fmt;
    h->vframe = av_frame_alloc();
    h->tmp = av_frame_alloc();
    h->start_ms = start_us(fmt) / 1000;
    h->target_ms = INT64_MIN;
    h->buffering = 1;
    int want[NK] = { ai, vi, si };
    for (int k = 0; k < NK; k++) {
        h->st[k] = -1;
        h->q[k] = av_fifo_alloc2(16, sizeof(AVPacket *), AV_FIFO_FLAG_AUTO_GROW);
        if (select_stream(h, k, want[k]) < 0) select_stream(h, k, 0);
    }
    fill_fields(env, o, fmt, path, h->st[A], h->st[V], h->out_rate, h->out_ch);
    free(path);
    return (jlong)(intptr_t)h;
}

JNIEXPORT void JNICALL FN(FFMediaCodec, nativeDestoryMediaFile)(JNIEnv *env, jobject o, jlong ptr, jstring path)
{
    Handle *h = HANDLE(ptr);
    if (!h) return;
    pthread_mutex_lock(&h->lock); /* waits for a call still running on another thread */
    pthread_mutex_unlock(&h->lock);
    free_handle(h);
}

#define START_STOP(Kind, k) \
JNIEXPORT void JNICALL FN(FFMediaCodec, nativeStart##Kind##Decoder)(JNIEnv *env, jobject o, jlong ptr) \
{ LOCKED(ptr, h->active[k] = 1); } \
JNIEXPORT void JNICALL FN(FFMediaCodec, nativeStop##Kind##Decoder)(JNIEnv *env, jobject o, jlong ptr) \
{ LOCKED(ptr, h->active[k] = 0); } \
JNIEXPORT void JNICALL FN(FFMediaCodec, nativeSeek##Kind##ToTimeSec)(JNIEnv *env, jobject o, jlong ptr, jlong sec) \
{ LOCKED(ptr, seek_handle(h, sec)); }
START_STOP(Audio, A)
START_STOP(Video, V)
START_STOP(Subtitle, S)

JNIEXPORT jint JNICALL FN(FFMediaCodec, nativeGetAudioBuffer)(JNIEnv *env, jobject o, jlong ptr, jobject buf, jint cap)
{
    jint r = 0;
    void *dst = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    if (!dst) return 0;
    jlong bytes = (*env)->GetDirectBufferCapacity(env, buf);
    if (cap > bytes / 2) cap = bytes / 2;
    LOCKED(ptr, {
        r = audio_chunk(h);
        if (r > 0 && r <= cap) { /* otherwise kept: Java grows the buffer and asks again */
            memcpy(dst, h->pcm, r * 2);
            h->pcm_n = 0;
            SET_LONG(o, "audioFramePtsMs", h->pcm_pts);
        }
    });
    return r;
}

JNIEXPORT jlong JNICALL FN(FFMediaCodec, nativeDequeuOutputBuffer)(JNIEnv *env, jobject o, jlong ptr)
{
    jlong r = -1;
    LOCKED(ptr, {
        AVFrame *f = h->tmp;
        h->active[V] = 1;
        while (r < 0 && h->dec[V] && decode_frame(h, V, f) == 0) {
            int64_t pts = f->best_effort_timestamp != AV_NOPTS_VALUE
                ? to_ms(h, f->best_effort_timestamp, h->fmt->streams[h->st[V]]->time_base) : h->v_pts;
            if (pts < h->target_ms) { av_frame_unref(f); continue; }
            if (f->width != h->vframe->width || f->height != h->vframe->height) {
                SET_FLOAT(o, "frameWidth", f->width);
                SET_FLOAT(o, "frameHeight", f->height);
            }
            av_frame_unref(h->vframe);
            av_frame_move_ref(h->vframe, f);
            h->v_pts = r = pts;
            h->buffering = 0;
            SET_LONG(o, "videoFramePtsMs", pts);
        }
    });
    return r;
}

JNIEXPORT jstring JNICALL FN(FFMediaCodec, nativeDequeuSubtitleFrameText)(JNIEnv *env, jobject o, jlong ptr)
{
    jstring r = NULL;
    LOCKED(ptr, if (sub_front(env, o, h)) r = jstr(env, h->sub_text ? h->sub_text : ""));
    return r;
}

JNIEXPORT void JNICALL FN(FFMediaCodec, nativeReleaseSubtitleFrameText)(JNIEnv *env, jobject o, jlong ptr)
{
    LOCKED(ptr, clear_sub(h));
}

JNIEXPORT jlong JNICALL FN(FFMediaCodec, nativeGetPtsSubtitleBuffer)(JNIEnv *env, jobject o, jlong ptr)
{
    jlong r = -1;
    LOCKED(ptr, if (sub_front(env, o, h)) r = h->sub_start);
    return r;
}

JNIEXPORT jlong JNICALL FN(FFMediaCodec, nativeGetExpirePtsSubtitleBuffer)(JNIEnv *env, jobject o, jlong ptr)
{
    jlong r = -1;
    LOCKED(ptr, if (sub_front(env, o, h)) r = h->sub_end);
    return r;
}

#define QUERY(name, expr) \
JNIEXPORT jboolean JNICALL FN(FFMediaCodec, name)(JNIEnv *env, jobject o, jlong ptr) \
{ jboolean r = JNI_FALSE; LOCKED(ptr, r = (expr) ? JNI_TRUE : JNI_FALSE); return r; }
QUERY(nativeIsContainSubtitleTrack, h->st[S] >= 0)
QUERY(nativeIsAvailableAudioCodec, h->dec[A] != NULL)
QUERY(nativeIsAvailableVideoCodec, h->dec[V] != NULL)
QUERY(nativeIsContainAudioTrack, h->st[A] >= 0)
QUERY(nativeIsContainVideoTrack, h->st[V] >= 0)
QUERY(nativeIsBufferingStatus, h->buffering)
QUERY(nativeIsEOF, h->eof)

JNIEXPORT void JNICALL FN(FFMediaCodec, nativeChangeAudioStreamIndex)(JNIEnv *env, jobject o, jlong ptr, jint index)
{
    LOCKED(ptr, if (select_stream(h, A, index) == 0 && h->st[A] >= 0)
        set_audio_fields(env, o, h->fmt->streams[h->st[A]], h->out_rate, h->out_ch));
}

JNIEXPORT jint JNICALL FN(FFMediaCodec, nativeGetAudioStreamIndexCount)(JNIEnv *env, jobject o, jlong ptr)
{
    jint r = 0;
    LOCKED(ptr, r = count_streams(h->fmt, A));
    return r;
}

JNIEXPORT jstring JNICALL FN(FFMediaCodec, nativeGetAudioStreamLanguageTag)(JNIEnv *env, jobject o, jlong ptr, jint i)
{
    jstring r = NULL;
    LOCKED(ptr, r = stream_lang(env, h->fmt, A, i));
    return r;
}

JNIEXPORT jint JNICALL FN(FFMediaCodec, nativeGetSubtitleStreamIndexCount)(JNIEnv *env, jobject o, jlong ptr)
{
    jint r = 0;
    LOCKED(ptr, r = count_streams(h->fmt, S));
    return r;
}

JNIEXPORT jstring JNICALL FN(FFMediaCodec, nativeGetSubtitleStreamLanguageTag)(JNIEnv *env, jobject o, jlong ptr, jint i)
{
    jstring r = NULL;
    LOCKED(ptr, r = stream_lang(env, h->fmt, S, i));
    return r;
}

JNIEXPORT jstring JNICALL FN(FFMediaCodec, nativeGetSubtitleStreamCodecName)(JNIEnv *env, jobject o, jlong ptr, jint i)
{
    jstring r = NULL;
    LOCKED(ptr, r = stream_codec(env, h->fmt, S, i));
    return r;
}

JNIEXPORT void JNICALL FN(FFMediaCodec, nativeChangeSubtitleStreamIndex)(JNIEnv *env, jobject o, jlong ptr, jint index)
{
    LOCKED(ptr, select_stream(h, S, index));
}

/* ---------- FFMediaInfo (no close native: the file is closed at once, 1 = success) ---------- */

JNIEXPORT jlong JNICALL FN(FFMediaInfo, nativeOpenMediaInfo)(JNIEnv *env, jobject o, jstring jpath)
{
    char *path = cstr(env, jpath);
    AVFormatContext *fmt = open_input(path);
    if (fmt) {
        int a = nth_stream(fmt, A, 0), v = nth_stream(fmt, V, 0);
        AVCodecParameters *ap = a >= 0 ? fmt->streams[a]->codecpar : NULL;
        fill_fields(env, o, fmt, path, a, v, ap ? ap->sample_rate : 0, ap ? ap->ch_layout.nb_channels : 0);
        if (v >= 0) {
            AVCodecParameters *vp = fmt->streams[v]->codecpar;
            SET_INT(o, "videoCodecProfile", vp->profile > 0 ? vp->profile : 0);
            SET_INT(o, "videoCodecLevel", vp->level > 0 ? vp->level : 0);
        }
        SET_INT(o, "countOfSubtitleTrack", count_streams(fmt, S));
        avformat_close_input(&fmt);
        free(path);
        return 1;
    }
    free(path);
    return 0;
}

/* ---------- FFSubtitleInfo (the handle is the AVFormatContext) ---------- */

#define FMT(ptr) ((AVFormatContext *)(intptr_t)(ptr))

JNIEXPORT jlong JNICALL FN(FFSubtitleInfo, nativeOpenSubtitleInfo)(JNIEnv *env, jobject o, jstring jpath)
{
    char *path = cstr(env, jpath);
    AVFormatContext *fmt = open_input(path);
    free(path);
    return (jlong)(intptr_t)fmt;
}

JNIEXPORT void JNICALL FN(FFSubtitleInfo, nativeDestorySubtitleInfo)(JNIEnv *env, jobject o, jlong ptr)
{
    AVFormatContext *fmt = FMT(ptr);
    avformat_close_input(&fmt);
}

JNIEXPORT jint JNICALL FN(FFSubtitleInfo, nativeGetSubtitleStreamIndexCount)(JNIEnv *env, jobject o, jlong ptr)
{
    return count_streams(FMT(ptr), S);
}

JNIEXPORT jstring JNICALL FN(FFSubtitleInfo, nativeGetSubtitleStreamLanguageTag)(JNIEnv *env, jobject o, jlong ptr, jint i)
{
    return stream_lang(env, FMT(ptr), S, i);
}

JNIEXPORT jstring JNICALL FN(FFSubtitleInfo, nativeGetSubtitleStreamCodecName)(JNIEnv *env, jobject o, jlong ptr, jint i)
{
    return stream_codec(env, FMT(ptr), S, i);
}

/* ---------- SimpleExoPlayer (the ExoPlayer stand-in) ---------- */

/* ExoPlayer's sample MIME types; other codecs are "<kind>/<codec name>". */
static const struct { enum AVCodecID id; const char *mime; } kMime[] = {
    { AV_CODEC_ID_H264, "video/avc" }, { AV_CODEC_ID_HEVC, "video/hevc" }, { AV_CODEC_ID_MPEG4, "video/mp4v-es" },
    { AV_CODEC_ID_H263, "video/3gpp" }, { AV_CODEC_ID_VP8, "video/x-vnd.on2.vp8" }, { AV_CODEC_ID_VP9, "video/x-vnd.on2.vp9" },
    { AV_CODEC_ID_AV1, "video/av01" }, { AV_CODEC_ID_MPEG2VIDEO, "video/mpeg2" },
    { AV_CODEC_ID_AAC, "audio/mp4a-latm" }, { AV_CODEC_ID_MP3, "audio/mpeg" }, { AV_CODEC_ID_OPUS, "audio/opus" },
    { AV_CODEC_ID_VORBIS, "audio/vorbis" }, { AV_CODEC_ID_AC3, "audio/ac3" }, { AV_CODEC_ID_EAC3, "audio/eac3" },
    { AV_CODEC_ID_FLAC, "audio/flac" }, { AV_CODEC_ID_AMR_NB, "audio/3gpp" },
};

/* A Format (sample MIME type, bitrate, frame rate, channel count, sample rate; -1 = unknown) for stream i. */
static jobject exo_format(JNIEnv *env, AVFormatContext *fmt, int i)
{
    AVStream *s = fmt->streams[i];
    AVCodecParameters *p = s->codecpar;
    char mime[64];
    snprintf(mime, sizeof(mime), "%s/%s", av_get_media_type_string(p->codec_type), avcodec_get_name(p->codec_id));
    for (size_t k = 0; k < FF_ARRAY_ELEMS(kMime); k++)
        if (kMime[k].id == p->codec_id) av_strlcpy(mime, kMime[k].mime, sizeof(mime));
    AVRational fr = p->codec_type == AVMEDIA_TYPE_VIDEO ? av_guess_frame_rate(fmt, s, NULL) : (AVRational){ 0, 1 };
    jclass c = (*env)->FindClass(env, "com/google/android/exoplayer2/Format");
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;IFII)V");
    jstring js = jstr(env, mime);
    jobject r = (*env)->NewObject(env, c, m, js, (jint)(p->bit_rate > 0 ? p->bit_rate : -1),
                                  (jfloat)(fr.num && fr.den ? av_q2d(fr) : -1),
                                  (jint)(p->ch_layout.nb_channels > 0 ? p->ch_layout.nb_channels : -1),
                                  (jint)(p->sample_rate > 0 ? p->sample_rate : -1));
    (*env)->DeleteLocalRef(env, js);
    (*env)->DeleteLocalRef(env, c);
    return r;
}

/* Sets the player's width, height, rotation (clockwise degrees), videoFormat and audioFormat;
 * returns the duration in ms, -1 if the file can't be read or has no duration. */
JNIEXPORT jlong JNICALL Java_com_google_android_exoplayer2_SimpleExoPlayer_nativeReadTracks(JNIEnv *env, jobject o,
                                                                                           jstring jpath)
{
    char *path = cstr(env, jpath);
    AVFormatContext *fmt = open_input(path);
    free(path);
    if (!fmt || fmt->duration == AV_NOPTS_VALUE) {
        avformat_close_input(&fmt);
        return -1;
    }
    int v = nth_stream(fmt, V, 0), a = nth_stream(fmt, A, 0);
    if (v >= 0) {
        AVStream *s = fmt->streams[v];
        const int32_t *m = (const int32_t *)av_stream_get_side_data(s, AV_PKT_DATA_DISPLAYMATRIX, NULL);
        SET_INT(o, "width", s->codecpar->width);
        SET_INT(o, "height", s->codecpar->height);
        SET_INT(o, "rotation", m ? (int)(360.5 - av_display_rotation_get(m)) % 360 : 0);
        jobject f = exo_format(env, fmt, v);
        SET(Object, "Lcom/google/android/exoplayer2/Format;", o, "videoFormat", f);
        (*env)->DeleteLocalRef(env, f);
    }
    if (a >= 0) {
        jobject f = exo_format(env, fmt, a);
        SET(Object, "Lcom/google/android/exoplayer2/Format;", o, "audioFormat", f);
        (*env)->DeleteLocalRef(env, f);
    }
    jlong ms = fmt->duration / 1000;
    avformat_close_input(&fmt);
    return ms;
}

/* ---------- FFPicture ---------- */

JNIEXPORT jintArray JNICALL FN(FFPicture, nativeGenThumbnailImageAtTime)(JNIEnv *env, jobject o, jstring jpath,
                                                                         jlong sec, jint w, jint hgt)
{
    char *path = cstr(env, jpath);
    AVFormatContext *fmt = open_input(path);
    free(path);
    int si = nth_stream(fmt, V, 0);
    AVCodecContext *c = si >= 0 ? open_decoder(fmt->streams[si]) : NULL;
    jintArray out = NULL;
    if (c) {
        AVStream *st = fmt->streams[si];
        int64_t start = start_us(fmt);
        for (int j = 0; j < (int)fmt->nb_streams; j++)
            if (j != si) fmt->streams[j]->discard = AVDISCARD_ALL;
        if (sec > 0) av_seek_frame(fmt, -1, sec * AV_TIME_BASE + start, AVSEEK_FLAG_BACKWARD);
        AVPacket *p = av_packet_alloc();
        AVFrame *f = av_frame_alloc(), *pic = av_frame_alloc();
        int got = 0, flushing = 0;
        for (;;) { /* decode up to the first frame at or after the asked second, else the last one */
            int r = avcodec_receive_frame(c, f);
            if (r == 0) {
                av_frame_unref(pic);
                av_frame_move_ref(pic, f);
                got = 1;
                if (pic->best_effort_timestamp == AV_NOPTS_VALUE
                    || av_rescale_q(pic->best_effort_timestamp, st->time_base, AV_TIME_BASE_Q) - start >= sec * AV_TIME_BASE)
                    break;
                continue;
            }
            if (r != AVERROR(EAGAIN) || flushing) break;
            if (av_read_frame(fmt, p) < 0) { avcodec_send_packet(c, NULL); flushing = 1; continue; }
            if (p->stream_index == si) avcodec_send_packet(c, p);
            av_packet_unref(p);
        }
        if (got && pic->width > 0 && pic->height > 0) {
            if (w <= 0 && hgt <= 0) w = pic->width, hgt = pic->height;
            else if (w <= 0) w = (int)av_rescale(hgt, pic->width, pic->height);
            else if (hgt <= 0) hgt = (int)av_rescale(w, pic->height, pic->width);
            w = FFMAX(w, 1), hgt = FFMAX(hgt, 1);
            struct SwsContext *sws = sws_getContext(pic->width, pic->height, pic->format, w, hgt,
                                                    AV_PIX_FMT_RGB32, SWS_BILINEAR, NULL, NULL, NULL);
            uint32_t *pix = sws ? av_malloc((size_t)w * hgt * 4) : NULL;
            if (pix) {
                uint8_t *dst[4] = { (uint8_t *)pix };
                int stride[4] = { w * 4 };
                sws_scale(sws, (const uint8_t *const *)pic->data, pic->linesize, 0, pic->height, dst, stride);
                for (size_t i = 0; i < (size_t)w * hgt; i++) pix[i] |= 0xff000000u; /* opaque ARGB */
                if ((out = (*env)->NewIntArray(env, w * hgt))) {
                    (*env)->SetIntArrayRegion(env, out, 0, w * hgt, (const jint *)pix);
                    SET_INT(o, "pictureWidth", w);
                    SET_INT(o, "pictureHeight", hgt);
                }
            }
            av_free(pix);
            sws_freeContext(sws);
        }
        av_frame_free(&pic);
        av_frame_free(&f);
        av_packet_free(&p);
    }
    avcodec_free_context(&c);
    avformat_close_input(&fmt);
    return out;
}

/* ---------- FFSurfaceView (no GL on the host: keep or drop the decoded frame) ---------- */

JNIEXPORT void JNICALL FN(FFSurfaceView, nativeInitShaders)(JNIEnv *env, jobject o) {}
JNIEXPORT void JNICALL FN(FFSurfaceView, nativeDeinitShaders)(JNIEnv *env, jobject o) {}
JNIEXPORT void JNICALL FN(FFSurfaceView, nativeSurfaceChanged)(JNIEnv *env, jobject o, jint w, jint h) {}

JNIEXPORT jlong JNICALL FN(FFSurfaceView, nativeRenderOutputBuffer)(JNIEnv *env, jobject o, jlong ptr,
                                                                    jboolean now, jint mode)
{
    jlong r = -1; /* 0 = the current frame was taken, -1 = no frame */
    LOCKED(ptr, r = h->vframe->buf[0] ? 0 : -1);
    return r;
}

JNIEXPORT jlong JNICALL FN(FFSurfaceView, nativeDropOutputBuffer)(JNIEnv *env, jobject o, jlong ptr)
{
    jlong r = -1;
    LOCKED(ptr, { av_frame_unref(h->vframe); r = 0; });
    return r;
}
