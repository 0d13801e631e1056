/*
 * Stand-in for the handwriting recognizers of jni_xt9input (outside code that cannot be had);
 * see README.md. It answers NativeWriteAlpha and NativeWriteChinese from the strokes that are
 * written:
 * - Latin letters and digits: the strokes of a character are joined, resampled to NPTS points,
 *   fitted into a unit box and compared point by point with the templates of the config file's
 *   [hwr_db_template] 265 file ("<char>\t<x,y x,y;x,y ...>" on a 0-100 grid, y down). A word is
 *   cut into characters where a stroke starts right of the strokes before it; words of the
 *   language's [ldb] file and of the user's dictionary rank first.
 * - Chinese characters: each stroke is read as one of the five stroke types (1 horizontal,
 *   2 vertical, 3 falling left, 4 dot or falling right, 5 turning), and the characters of the
 *   [ldb] file whose stroke sequence lies nearest (edit distance) are the candidates. The [ldb]
 *   phrases give the words that follow the text before the cursor.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NPTS 32
#define MAXT 64
#define MAXW 128
#define MAXP 4096
#define MAXS 64
#define MAXC 10
#define LEN 65
#define SESSIONS 8

void xt9_db_path(const char *config, const char *section, int id, char *path, int size);
int xt9_utf16(const char *s, jchar *out, int max);
void xt9_set_config(JNIEnv *env, jstring config, char *path, int size);

typedef struct { jchar ch; int strokes; float p[NPTS][2]; } Template;
typedef struct { jchar w[LEN]; int len; int freq; char st[LEN]; int stlen; } Word;
typedef struct { jchar w[LEN]; int len; float score; } Candidate;

typedef struct {
    int used;
    char config[1024];
    Template t[MAXT]; int nt;
    Word words[MAXW]; int nwords;
    float x[MAXP], y[MAXP]; int np;
    int start[MAXS + 1]; int ns;
    Candidate c[MAXC]; int nc;
    int categories;
    jchar context[LEN]; int ncontext;
} Session;

static Session g_sessions[SESSIONS];

static Session *get(jint id)
{
    return id > 0 && id <= SESSIONS && g_sessions[id - 1].used ? &g_sessions[id - 1] : NULL;
}

static jint create(JNIEnv *env, jstring config)
{
    for (int i = 0; i < SESSIONS; i++) {
        if (!g_sessions[i].used) {
            memset(&g_sessions[i], 0, sizeof g_sessions[i]);
            g_sessions[i].used = 1;
            xt9_set_config(env, config, g_sessions[i].config, sizeof g_sessions[i].config);
            return i + 1;
        }
    }
    return 0;
}

/* The points of strokes [from, to) resampled along their path (pen-up jumps included), centred
   and scaled so that the longer side of their box is 1. */
static void resample(Session *s, int from, int to, float out[NPTS][2])
{
    int a = s->start[from], b = s->start[to], n = b - a;
    float *x = s->x + a, *y = s->y + a, len = 0;
    float minx = x[0], maxx = x[0], miny = y[0], maxy = y[0];
    for (int i = 1; i < n; i++) {
        len += hypotf(x[i] - x[i - 1], y[i] - y[i - 1]);
        minx = fminf(minx, x[i]); maxx = fmaxf(maxx, x[i]);
        miny = fminf(miny, y[i]); maxy = fmaxf(maxy, y[i]);
    }
    float size = fmaxf(fmaxf(maxx - minx, maxy - miny), 1e-3f), done = 0;
    int j = 1;
    for (int k = 0; k < NPTS; k++) {
        float want = len * k / (NPTS - 1), px = x[0], py = y[0];
        while (j < n - 1 && done + hypotf(x[j] - x[j - 1], y[j] - y[j - 1]) < want) {
            done += hypotf(x[j] - x[j - 1], y[j] - y[j - 1]);
            j++;
        }
        if (n > 1) {
            float seg = hypotf(x[j] - x[j - 1], y[j] - y[j - 1]);
            float f = seg > 0 ? fminf((want - done) / seg, 1) : 0;
            px = x[j - 1] + (x[j] - x[j - 1]) * f;
            py = y[j - 1] + (y[j] - y[j - 1]) * f;
        }
        out[k][0] = (px - (minx + maxx) / 2) / size;
        out[k][1] = (py - (miny + maxy) / 2) / size;
    }
}

static void load_templates(Session *s)
{
    char path[1024], line[1024];
    xt9_db_path(s->config, "[hwr_db_template]", 265, path, sizeof path);
    FILE *f = fopen(path, "r");
    s->nt = 0;
    if (f == NULL) return;
    Session tmp;
    while (s->nt < MAXT && fgets(line, sizeof line, f) != NULL) {
        char *p = strchr(line, '\t');
        if (p == NULL) continue;
        Template *t = &s->t[s->nt++];
        xt9_utf16(line, &t->ch, 1);
        tmp.np = tmp.ns = 0;
        tmp.start[0] = 0;
        for (p++; *p && *p != '\n' && tmp.np < MAXP; ) {
            tmp.x[tmp.np] = strtof(p, &p);
            tmp.y[tmp.np++] = strtof(p + 1, &p);
            if (*p != ' ') tmp.start[++tmp.ns] = tmp.np;
            if (*p == ' ' || *p == ';') p++;
        }
        t->strokes = tmp.ns;
        resample(&tmp, 0, tmp.ns, t->p);
    }
    fclose(f);
}

/* The [ldb] entries: "<spelling>\t<word>\t<frequency>[\t<stroke types>]" */
static void load_words(Session *s, int lang)
{
    char path[1024], line[1024];
    xt9_db_path(s->config, "[ldb]", lang, path, sizeof path);
    FILE *f = fopen(path, "r");
    s->nwords = 0;
    if (f == NULL) return;
    while (s->nwords < MAXW && fgets(line, sizeof line, f) != NULL) {
        char *t1 = strchr(line, '\t'), *t2 = t1 ? strchr(t1 + 1, '\t') : NULL, *t3 = NULL;
        Word *w = &s->words[s->nwords++];
        if (t2 == NULL) {           /* a Latin word list: "<word>\t<frequency>" */
            w->len = xt9_utf16(line, w->w, LEN - 1);
            w->freq = t1 ? atoi(t1 + 1) : 0;
        } else {
            w->len = xt9_utf16(t1 + 1, w->w, LEN - 1);
            w->freq = atoi(t2 + 1);
            t3 = strchr(t2 + 1, '\t');
        }
        w->stlen = 0;
        for (char *p = t3 ? t3 + 1 : ""; *p >= '1' && *p <= '5' && w->stlen < LEN; p++)
            w->st[w->stlen++] = *p;
    }
    fclose(f);
}

static void add_candidate(Session *s, const jchar *w, int len, float score)
{
    for (int i = 0; i < s->nc; i++)
        if (s->c[i].len == len && memcmp(s->c[i].w, w, len * sizeof(jchar)) == 0) return;
    int at = s->nc;
    while (at > 0 && s->c[at - 1].score > score) at--;
    if (at >= MAXC) return;
    if (s->nc < MAXC) s->nc++;
    memmove(&s->c[at + 1], &s->c[at], (s->nc - 1 - at) * sizeof(Candidate));
    memcpy(s->c[at].w, w, len * sizeof(jchar));
    s->c[at].len = len;
    s->c[at].score = score;
}

/* The three nearest templates to strokes [from, to) that the categories allow (letters 3,
   digits 4; 0 allows all). */
static int nearest(Session *s, int from, int to, int categories, jchar ch[3], float score[3])
{
    float p[NPTS][2];
    int n = 0;
    resample(s, from, to, p);
    for (int i = 0; i < s->nt; i++) {
        int digit = s->t[i].ch >= '0' && s->t[i].ch <= '9';
        if (categories != 0 && !(categories & (digit ? 4 : 3))) continue;
        float d = 0.15f * abs(s->t[i].strokes - (to - from));
        for (int k = 0; k < NPTS; k++) d += hypotf(p[k][0] - s->t[i].p[k][0], p[k][1] - s->t[i].p[k][1]) / NPTS;
        int at = n < 3 ? n++ : 3;
        while (at > 0 && score[at - 1] > d) {
            if (at < 3) { ch[at] = ch[at - 1]; score[at] = score[at - 1]; }
            at--;
        }
        if (at < 3) { ch[at] = s->t[i].ch; score[at] = d; }
    }
    return n;
}

static int known(Session *s, const jchar *w, int len)
{
    for (int i = 0; i < s->nwords; i++) {
        if (s->words[i].len != len) continue;
        int k = 0;
        while (k < len && (s->words[i].w[k] | 0x20) == (w[k] | 0x20)) k++;
        if (k == len) return 1;
    }
    return 0;
}

/* Latin: the characters left to right, each from its nearest templates; a word of the
   dictionaries ranks before the others. */
static void recognize_alpha(Session *s, int categories)
{
    int group[MAXS + 1], ng = 0;
    jchar ch[MAXS][3];
    float sc[MAXS][3], right = -1e9f, top = 1e9f, bottom = -1e9f;
    int nalt[MAXS];
    for (int i = 0; i < s->np; i++) {
        top = fminf(top, s->y[i]);
        bottom = fmaxf(bottom, s->y[i]);
    }
    for (int k = 0; k < s->ns; k++) {
        float minx = 1e9f, maxx = -1e9f;
        for (int i = s->start[k]; i < s->start[k + 1]; i++) {
            minx = fminf(minx, s->x[i]);
            maxx = fmaxf(maxx, s->x[i]);
        }
        if (ng == 0 || minx > right + 0.1f * (bottom - top)) {
            group[ng++] = k;
            right = maxx;
        } else {
            right = fmaxf(right, maxx);
        }
    }
    group[ng] = s->ns;
    s->nc = 0;
    if (ng == 0 || ng >= LEN) return;
    jchar w[LEN];
    float total = 0;
    for (int g = 0; g < ng; g++) {
        nalt[g] = nearest(s, group[g], group[g + 1], categories, ch[g], sc[g]);
        if (nalt[g] == 0) return;
        w[g] = ch[g][0];
        total += sc[g][0];
    }
    for (int g = -1; g < ng; g++) {
        for (int a = 1; a < (g < 0 ? 2 : nalt[g]); a++) {
            float score = total;
            if (g >= 0) {
                w[g] = ch[g][a];
                score += sc[g][a] - sc[g][0];
            }
            add_candidate(s, w, ng, score - (known(s, w, ng) ? 0.1f : 0));
            if (g >= 0) w[g] = ch[g][0];
        }
    }
}

/* Chinese: the five stroke types, see the top of this file. */
static char stroke_type(Session *s, int k, float size)
{
    int a = s->start[k], n = s->start[k + 1] - a;
    float *x = s->x + a, *y = s->y + a;
    float dx = x[n - 1] - x[0], dy = y[n - 1] - y[0], len = hypotf(dx, dy), off = 0, extent = 0;
    for (int i = 0; i < n; i++) {
        extent = fmaxf(extent, hypotf(x[i] - x[0], y[i] - y[0]));
        if (len > 0) off = fmaxf(off, fabsf((x[i] - x[0]) * dy - (y[i] - y[0]) * dx) / len);
    }
    if (extent < 0.15f * size) return '4';
    if (off > 0.25f * fmaxf(len, 1)) return '5';
    if (fabsf(dy) < 0.5f * fabsf(dx) || (dy < 0 && dx > 0)) return '1';
    if (fabsf(dx) < 0.5f * fabsf(dy)) return '2';
    return dx < 0 ? '3' : '4';
}

static int edit_distance(const char *a, int na, const char *b, int nb)
{
    int d[LEN + 1][LEN + 1];
    for (int i = 0; i <= na; i++) d[i][0] = i;
    for (int j = 0; j <= nb; j++) d[0][j] = j;
    for (int i = 1; i <= na; i++)
        for (int j = 1; j <= nb; j++) {
            int m = d[i - 1][j - 1] + (a[i - 1] != b[j - 1]);
            if (d[i - 1][j] + 1 < m) m = d[i - 1][j] + 1;
            if (d[i][j - 1] + 1 < m) m = d[i][j - 1] + 1;
            d[i][j] = m;
        }
    return d[na][nb];
}

static void recognize_chinese(Session *s)
{
    char types[LEN];
    int n = s->ns < LEN ? s->ns : LEN;
    float minx = 1e9f, maxx = -1e9f, miny = 1e9f, maxy = -1e9f;
    for (int i = 0; i < s->np; i++) {
        minx = fminf(minx, s->x[i]); maxx = fmaxf(maxx, s->x[i]);
        miny = fminf(miny, s->y[i]); maxy = fmaxf(maxy, s->y[i]);
    }
    for (int k = 0; k < n; k++) types[k] = stroke_type(s, k, fmaxf(maxx - minx, maxy - miny));
    s->nc = 0;
    for (int i = 0; i < s->nwords; i++) {
        Word *w = &s->words[i];
        if (w->len != 1 || w->stlen == 0) continue;
        int d = edit_distance(types, n, w->st, w->stlen);
        if (2 * d <= (n > w->stlen ? n : w->stlen)) add_candidate(s, w->w, 1, d - w->freq / 10000.0f);
    }
}

static void add_arc(JNIEnv *env, Session *s, jobject arc)
{
    if (arc == NULL || s->ns >= MAXS) return;
    jclass lc = (*env)->GetObjectClass(env, arc);
    jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I");
    jmethodID at = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, arc, size);
    for (int i = 0; i < n && s->np < MAXP; i++) {
        jobject p = (*env)->CallObjectMethod(env, arc, at, i);
        jclass pc = (*env)->GetObjectClass(env, p);
        s->x[s->np] = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, pc, "x", "I"));
        s->y[s->np++] = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, pc, "y", "I"));
        (*env)->DeleteLocalRef(env, p);
        (*env)->DeleteLocalRef(env, pc);
    }
    if (s->np > s->start[s->ns]) s->start[++s->ns] = s->np;
}

static void clear_arcs(Session *s)
{
    s->np = s->ns = 0;
    s->start[0] = 0;
}

/* The categories of a settings object: the sum of its mCategories' get(). */
static int categories(JNIEnv *env, jobject settings)
{
    if (settings == NULL) return 0;
    jclass sc = (*env)->GetObjectClass(env, settings);
    jobject list = (*env)->GetObjectField(env, settings,
            (*env)->GetFieldID(env, sc, "mCategories", "Ljava/util/List;"));
    jclass lc = (*env)->GetObjectClass(env, list);
    jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I");
    jmethodID at = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size), mask = 0;
    for (int i = 0; i < n; i++) {
        jobject c = (*env)->CallObjectMethod(env, list, at, i);
        jclass cc = (*env)->GetObjectClass(env, c);
        mask |= (*env)->CallIntMethod(env, c, (*env)->GetMethodID(env, cc, "get", "()I"));
    }
    return mask;
}

#define ALPHA(name) Java_com_ixnotec_xt9_input_NativeWriteAlpha_Write_1Alpha_1##name
#define CHINESE(name) Java_com_ixnotec_xt9_input_NativeWriteChinese_Write_1Chinese_1##name

JNIEXPORT jint JNICALL ALPHA(create)(JNIEnv *env, jclass c, jstring config) { return create(env, config); }

JNIEXPORT jint JNICALL ALPHA(start)(JNIEnv *env, jclass c, jint id, jobject settings, jint lang)
{
    Session *s = get(id);
    if (s == NULL) return 1;
    load_templates(s);
    load_words(s, lang);
    clear_arcs(s);
    return 0;
}

JNIEXPORT jint JNICALL ALPHA(changeSettings)(JNIEnv *env, jclass c, jint id, jobject settings)
{
    return get(id) ? 0 : 1;
}

JNIEXPORT jint JNICALL ALPHA(finish)(JNIEnv *env, jclass c, jint id)
{
    Session *s = get(id);
    if (s) clear_arcs(s);
    return s ? 0 : 1;
}

JNIEXPORT jint JNICALL ALPHA(destroy)(JNIEnv *env, jclass c, jint id)
{
    Session *s = get(id);
    if (s) s->used = 0;
    return s ? 0 : 1;
}

JNIEXPORT jint JNICALL ALPHA(beginArc)(JNIEnv *env, jclass c, jint id) { return ALPHA(finish)(env, c, id); }

JNIEXPORT jint JNICALL ALPHA(endArc)(JNIEnv *env, jclass c, jint id) { return get(id) ? 0 : 1; }

JNIEXPORT jint JNICALL ALPHA(addArc)(JNIEnv *env, jclass c, jint id, jobject arc1, jobject arc2,
        jintArray instantGesture)
{
    Session *s = get(id);
    jint no = 0;
    if (s == NULL) return 1;
    add_arc(env, s, arc1);
    add_arc(env, s, arc2);
    (*env)->SetIntArrayRegion(env, instantGesture, 0, 1, &no);
    return 0;
}

JNIEXPORT jint JNICALL ALPHA(recognize)(JNIEnv *env, jclass c, jint id, jcharArray startWord, jintArray count)
{
    Session *s = get(id);
    if (s == NULL) return 1;
    recognize_alpha(s, 0);
    jint n = s->nc;
    (*env)->SetIntArrayRegion(env, count, 0, 1, &n);
    return n > 0 ? 0 : 1;
}

JNIEXPORT jint JNICALL ALPHA(getRecognitionCandidate)(JNIEnv *env, jclass c, jint id, jint index,
        jcharArray word, jint max, jintArray length, jintArray endsWithGesture)
{
    Session *s = get(id);
    if (s == NULL || index < 0 || index >= s->nc || s->c[index].len > max) return 1;
    jint len = s->c[index].len, no = 0;
    (*env)->SetCharArrayRegion(env, word, 0, len, s->c[index].w);
    (*env)->SetIntArrayRegion(env, length, 0, 1, &len);
    (*env)->SetIntArrayRegion(env, endsWithGesture, 0, 1, &no);
    return 0;
}

JNIEXPORT jint JNICALL ALPHA(noteSelectedCandidate)(JNIEnv *env, jclass c, jint id, jint index)
{
    Session *s = get(id);
    return s && index >= 0 && index < s->nc ? 0 : 1;
}

JNIEXPORT jint JNICALL ALPHA(addWordToUserDictionary)(JNIEnv *env, jclass c, jint id, jcharArray word, jint len)
{
    Session *s = get(id);
    if (s == NULL || s->nwords >= MAXW || len >= LEN) return 1;
    Word *w = &s->words[s->nwords++];
    (*env)->GetCharArrayRegion(env, word, 0, len, w->w);
    w->len = len;
    w->stlen = 0;
    return 0;
}

JNIEXPORT jstring JNICALL ALPHA(getVersion)(JNIEnv *env, jclass c, jint id)
{
    return (*env)->NewStringUTF(env, "write_alpha stand-in 1.0");
}

JNIEXPORT jstring JNICALL ALPHA(getDatabaseVersion)(JNIEnv *env, jclass c, jint id)
{
    Session *s = get(id);
    char v[64];
    snprintf(v, sizeof v, "templates %d", s ? s->nt : 0);
    return (*env)->NewStringUTF(env, v);
}

JNIEXPORT jint JNICALL CHINESE(create)(JNIEnv *env, jclass c, jstring config) { return create(env, config); }

JNIEXPORT jint JNICALL CHINESE(destroy)(JNIEnv *env, jclass c, jint id) { return ALPHA(destroy)(env, c, id); }

JNIEXPORT jint JNICALL CHINESE(start)(JNIEnv *env, jclass c, jint id, jobject settings, jint lang)
{
    Session *s = get(id);
    if (s == NULL) return 1;
    ALPHA(start)(env, c, id, settings, lang);
    s->categories = categories(env, settings);
    s->ncontext = 0;
    return 0;
}

JNIEXPORT jint JNICALL CHINESE(finish)(JNIEnv *env, jclass c, jint id) { return ALPHA(finish)(env, c, id); }

JNIEXPORT jint JNICALL CHINESE(changeSettings)(JNIEnv *env, jclass c, jint id, jobject settings)
{
    Session *s = get(id);
    if (s) s->categories = categories(env, settings);
    return s ? 0 : 1;
}

JNIEXPORT jint JNICALL CHINESE(beginArc)(JNIEnv *env, jclass c, jint id) { return ALPHA(finish)(env, c, id); }

JNIEXPORT jint JNICALL CHINESE(endArc)(JNIEnv *env, jclass c, jint id) { return get(id) ? 0 : 1; }

JNIEXPORT jint JNICALL CHINESE(addArc)(JNIEnv *env, jclass c, jint id, jobject arc)
{
    Session *s = get(id);
    if (s) add_arc(env, s, arc);
    return s ? 0 : 1;
}

/* Chinese characters while the Chinese categories are asked for, else letters or digits. */
JNIEXPORT jint JNICALL CHINESE(recognize)(JNIEnv *env, jclass c, jint id, jchar gesture,
        jcharArray results, jintArray distances)
{
    Session *s = get(id);
    if (s == NULL || s->ns == 0) return 1;
    if (s->categories & 0xC00F00) {
        recognize_chinese(s);
    } else {
        recognize_alpha(s, s->categories);
    }
    int max = (*env)->GetArrayLength(env, results) - 1;
    for (int i = 0; i < s->nc && i < max; i++) {
        jint d = (jint) (s->c[i].score * 100);
        (*env)->SetCharArrayRegion(env, results, i, 1, s->c[i].w);
        (*env)->SetIntArrayRegion(env, distances, i, 1, &d);
    }
    jchar end = 0;
    (*env)->SetCharArrayRegion(env, results, s->nc < max ? s->nc : max, 1, &end);
    return s->nc > 0 ? 0 : 1;
}

JNIEXPORT jboolean JNICALL CHINESE(setContext)(JNIEnv *env, jclass c, jint id, jcharArray context, jint len)
{
    Session *s = get(id);
    if (s == NULL || len >= LEN) return JNI_FALSE;
    (*env)->GetCharArrayRegion(env, context, 0, len, s->context);
    s->ncontext = len;
    return JNI_TRUE;
}

/* The index-th phrase that starts with the last character of the context, without it. */
JNIEXPORT jboolean JNICALL CHINESE(getWord)(JNIEnv *env, jclass c, jint id, jint index, jcharArray word,
        jintArray length, jint max)
{
    Session *s = get(id);
    if (s == NULL || s->ncontext == 0) return JNI_FALSE;
    for (int i = 0; i < s->nwords; i++) {
        Word *w = &s->words[i];
        if (w->len > 1 && w->len - 1 <= max && w->w[0] == s->context[s->ncontext - 1] && index-- == 0) {
            jint len = w->len - 1;
            (*env)->SetCharArrayRegion(env, word, 0, len, w->w + 1);
            (*env)->SetIntArrayRegion(env, length, 0, 1, &len);
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL CHINESE(setAttribute)(JNIEnv *env, jclass c, jint id, jint attribute, jint value)
{
    return get(id) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL CHINESE(getVersion)(JNIEnv *env, jclass c, jint id)
{
    return (*env)->NewStringUTF(env, "write_chinese stand-in 1.0");
}

JNIEXPORT jstring JNICALL CHINESE(getDatabaseVersion)(JNIEnv *env, jclass c, jint id)
{
    return ALPHA(getDatabaseVersion)(env, c, id);
}
