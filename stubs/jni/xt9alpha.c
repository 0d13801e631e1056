/*
 * Stand-in for the alphabetic part of the native input engine library jni_xt9input (outside code
 * that cannot be had); see README.md. One engine: the keys typed so far, the word list of the
 * language (the [ldb] file of the database config, "word TAB frequency" lines), a user dictionary
 * and a shortcut (auto-substitution) dictionary in memory. The selection list is the typed word,
 * then its shortcut's replacement (the default word when there is one), then the known words that
 * start with it, most frequent first. On a phone keypad kdb (the [kdb] file's "digit letters"
 * lines), a digit stands for its key's letters: the list holds the words whose letters fit the keys,
 * those of the keys' length first. On the multitap keypad each tap of a key before the timeout
 * sends the next of its letters and then its digit (the keyboard view cycles them): a code that
 * follows the last key's code in that cycle replaces it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wctype.h>

#define MAXLEN 64
#define MAXWORDS 2048
#define MAXLIST 32

typedef struct { jchar w[MAXLEN]; int len; int freq; jchar sub[MAXLEN]; int sublen; } Word;

static char g_config[1024];
static Word g_dict[MAXWORDS];
static int g_ndict;
static Word g_udb[256], g_asdb[256];
static int g_nudb, g_nasdb;
static jchar g_keys[MAXLEN];
static char g_amb[MAXLEN];    /* 1: the key is a keypad digit that stands for its letters */
static int g_nkeys;
static int g_kdb = -1;        /* the kdb whose keys g_letters holds */
static char g_letters[10][8]; /* the letters of each digit key */
static int g_list[MAXLIST];   /* -1: the typed word; -2: its shortcut's replacement; else an index into g_dict */
static int g_nlist, g_sub;    /* g_sub: the index into g_asdb of the typed shortcut, or -1 */

void xt9_db_path(const char *config, const char *section, int lang, char *path, int size);
int xt9_utf16(const char *s, jchar *out, int max);
void xt9_set_config(JNIEnv *env, jstring config, char *path, int size);

static void load_language(int lang)
{
    char line[1024], path[1024];
    FILE *f;
    g_ndict = 0;
    xt9_db_path(g_config, "[ldb]", lang, path, sizeof path);
    if ((f = fopen(path, "r")) == NULL) return;
    while (g_ndict < MAXWORDS && fgets(line, sizeof line, f) != NULL) {
        char *tab = strchr(line, '\t');
        if (tab == NULL) continue;
        g_dict[g_ndict].len = xt9_utf16(line, g_dict[g_ndict].w, MAXLEN);
        g_dict[g_ndict].freq = atoi(tab + 1);
        g_ndict++;
    }
    fclose(f);
}

static void load_kdb(int kdb)
{
    char line[256], path[1024];
    FILE *f;
    if (kdb == g_kdb) return;
    g_kdb = kdb;
    memset(g_letters, 0, sizeof g_letters);
    xt9_db_path(g_config, "[kdb]", kdb, path, sizeof path);
    if (path[0] == 0 || (f = fopen(path, "r")) == NULL) return;
    while (fgets(line, sizeof line, f) != NULL)
        if (line[0] >= '0' && line[0] <= '9' && line[1] == ' ') sscanf(line + 2, "%7[a-z]", g_letters[line[0] - '0']);
    fclose(f);
}

/* true when key follows prev in the multitap cycle of a keypad key: its letters, then its digit */
static int cycles(jchar prev, jint key)
{
    for (int d = 0; d < 10; d++) {
        int n = (int) strlen(g_letters[d]);
        for (int i = 0; n > 0 && i <= n; i++) {
            int code = i < n ? g_letters[d][i] : '0' + d;
            int before = i > 0 ? g_letters[d][i - 1] : '0' + d;
            if (code == key && before == prev) return 1;
        }
    }
    return 0;
}

/* the first n letters of the word fit the keys: a letter of an ambiguous key, else the key itself */
static int fits(const Word *w, int n)
{
    if (w->len < n) return 0;
    for (int i = 0; i < n; i++) {
        jchar l = (jchar) towlower(w->w[i]);
        if (g_amb[i] ? l >= 128 || l == 0 || strchr(g_letters[g_keys[i] - '0'], l) == NULL
                     : l != towlower(g_keys[i])) return 0;
    }
    return 1;
}

static int ambiguous(void)
{
    for (int i = 0; i < g_nkeys; i++) if (g_amb[i]) return 1;
    return 0;
}

/* the keys as letters: an ambiguous key gives its first letter */
static void typed(jchar *out)
{
    for (int i = 0; i < g_nkeys; i++) out[i] = g_amb[i] ? (jchar) g_letters[g_keys[i] - '0'][0] : g_keys[i];
}

static int find(Word *set, int n, const jchar *word, int len)
{
    for (int i = 0; i < n; i++)
        if (set[i].len == len && memcmp(set[i].w, word, len * sizeof(jchar)) == 0) return i;
    return -1;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_ixnotec_xt9_input_NativeAlphaInput_xt9input_1alpha_1##name

FN(jint, create)(JNIEnv *env, jclass c, jstring config)
{
    xt9_set_config(env, config, g_config, sizeof g_config);
    g_kdb = -1;
    return 1;
}
FN(void, destroy)(JNIEnv *env, jclass c, jint h) { g_ndict = g_nkeys = g_nlist = 0; }
FN(jint, getKeyCount)(JNIEnv *env, jclass c, jint h) { return g_nkeys; }
FN(jboolean, setLanguage)(JNIEnv *env, jclass c, jint h, jint lang) { load_language(lang); return g_ndict > 0; }
FN(jboolean, setAttribute)(JNIEnv *env, jclass c, jint h, jint type, jint value) { return JNI_TRUE; }
FN(jboolean, start)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nlist = 0; return JNI_TRUE; }
FN(void, finish)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nlist = 0; }
FN(jboolean, clearKey)(JNIEnv *env, jclass c, jint h) { if (g_nkeys == 0) return JNI_FALSE; g_nkeys--; return JNI_TRUE; }
FN(jboolean, clearAllKeys)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nlist = 0; return JNI_TRUE; }
FN(void, setContext)(JNIEnv *env, jclass c, jint h, jcharArray ctx, jint len) {}
FN(void, breakContext)(JNIEnv *env, jclass c, jint h) {}

/* a key is a character (on a keypad kdb, a digit with letters stands for them); the shift state 1
   or 2 types it in upper case */
FN(jboolean, processKey)(JNIEnv *env, jclass c, jint h, jint kdb, jint key, jint shift)
{
    if (g_nkeys >= MAXLEN - 1 || key <= 0) return JNI_FALSE;
    load_kdb(kdb);
    jchar ch = (jchar) (shift ? towupper(key) : key);
    if (g_nkeys > 0 && !g_amb[g_nkeys - 1] && cycles((jchar) towlower(g_keys[g_nkeys - 1]), key)) {
        g_keys[g_nkeys - 1] = ch;
        return JNI_TRUE;
    }
    g_amb[g_nkeys] = key >= '0' && key <= '9' && g_letters[key - '0'][0] != 0;
    g_keys[g_nkeys++] = ch;
    return JNI_TRUE;
}

static int build(void)
{
    int amb = ambiguous();
    g_nlist = 0;
    g_sub = -1;
    if (g_nkeys == 0) return 0;
    if (!amb) {
        g_list[g_nlist++] = -1;
        if ((g_sub = find(g_asdb, g_nasdb, g_keys, g_nkeys)) >= 0) g_list[g_nlist++] = -2;
    }
    int used[MAXWORDS] = {0};
    /* keypad: the words of the keys' length, then longer ones; else the words that go on */
    for (int pass = amb ? 0 : 1; pass < 2; pass++) {
        while (g_nlist < MAXLIST) {
            int best = -1;
            for (int i = 0; i < g_ndict; i++)
                if (!used[i] && fits(&g_dict[i], g_nkeys)
                        && (amb ? (pass == 0) == (g_dict[i].len == g_nkeys) : !(g_dict[i].len == g_nkeys
                            && memcmp(g_dict[i].w, g_keys, g_nkeys * sizeof(jchar)) == 0))
                        && (best < 0 || g_dict[i].freq > g_dict[best].freq)) best = i;
            if (best < 0) break;
            used[best] = 1;
            g_list[g_nlist++] = best;
        }
    }
    if (g_nlist == 0) g_list[g_nlist++] = -1;   /* no word fits the keys: their letters */
    return g_nlist;
}

FN(jint, buildSelectionList)(JNIEnv *env, jclass c, jint h) { return build(); }

/* the keys as typed; on a keypad, the word that fits them best: the first of the selection list,
   which AlphaInput builds just before it asks for the inline text */
FN(jint, getInlineText)(JNIEnv *env, jclass c, jint h, jcharArray buf, jint size)
{
    jchar out[MAXLEN];
    int n = g_nkeys;
    if (ambiguous() && g_nlist > 0 && g_list[0] >= 0) {
        n = g_dict[g_list[0]].len;
        memcpy(out, g_dict[g_list[0]].w, n * sizeof(jchar));
    } else {
        typed(out);
    }
    n = n < size ? n : size;
    (*env)->SetCharArrayRegion(env, buf, 0, n, out);
    return n;
}

FN(jint, getDefaultWordIndex)(JNIEnv *env, jclass c, jint h) { return g_nlist > 1 && g_list[1] == -2 ? 1 : 0; }

/* lens: word length, completion length, substitution length */
FN(jboolean, getWord)(JNIEnv *env, jclass c, jint h, jint i, jcharArray word, jcharArray sub, jintArray lens, jint max)
{
    if (i < 0 || i >= g_nlist) return JNI_FALSE;
    jint l[3] = {0, 0, 0};
    if (g_list[i] == -2) {
        l[0] = g_asdb[g_sub].sublen;
        (*env)->SetCharArrayRegion(env, word, 0, l[0], g_asdb[g_sub].sub);
    } else if (g_list[i] < 0) {
        jchar out[MAXLEN];
        typed(out);
        l[0] = g_nkeys;
        (*env)->SetCharArrayRegion(env, word, 0, g_nkeys, out);
        if (g_sub >= 0) {
            l[2] = g_asdb[g_sub].sublen;
            (*env)->SetCharArrayRegion(env, sub, 0, l[2], g_asdb[g_sub].sub);
        }
    } else {
        Word *w = &g_dict[g_list[i]];
        jchar out[MAXLEN];
        memcpy(out, w->w, w->len * sizeof(jchar));
        /* the typed letters keep the case they were typed in */
        for (int k = 0; k < g_nkeys; k++) if (!g_amb[k]) out[k] = g_keys[k];
        l[0] = w->len;
        l[1] = w->len - g_nkeys;
        (*env)->SetCharArrayRegion(env, word, 0, w->len, out);
    }
    (*env)->SetIntArrayRegion(env, lens, 0, 3, l);
    return JNI_TRUE;
}

static void add_word(Word *set, int *n, JNIEnv *env, jcharArray word, jint len)
{
    if (*n >= 256 || len <= 0 || len >= MAXLEN) return;
    Word *w = &set[(*n)++];
    memset(w, 0, sizeof *w);
    (*env)->GetCharArrayRegion(env, word, 0, len, w->w);
    w->len = len;
}

/* a word the user wrote or picked joins the word list, above the others that share its start */
static jboolean learn(JNIEnv *env, jcharArray word, jint len)
{
    jchar w[MAXLEN];
    if (len <= 0 || len >= MAXLEN) return JNI_FALSE;
    (*env)->GetCharArrayRegion(env, word, 0, len, w);
    int i = find(g_dict, g_ndict, w, len);
    if (i < 0 && g_ndict < MAXWORDS) {
        i = g_ndict++;
        memcpy(g_dict[i].w, w, len * sizeof(jchar));
        g_dict[i].len = len;
        g_dict[i].freq = 0;
    }
    if (i >= 0) g_dict[i].freq += 100;
    return JNI_TRUE;
}

FN(jboolean, addExplicit)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len, jint cursor) { return learn(env, word, len); }
FN(jboolean, addWordToUserDictionary)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len)
{
    jchar w[MAXLEN];
    if (len <= 0 || len >= MAXLEN) return JNI_FALSE;
    (*env)->GetCharArrayRegion(env, word, 0, len, w);
    if (find(g_udb, g_nudb, w, len) < 0) add_word(g_udb, &g_nudb, env, word, len);
    return learn(env, word, len);
}
FN(void, wordSelected)(JNIEnv *env, jclass c, jint h, jint i)
{
    if (i >= 0 && i < g_nlist && g_list[i] >= 0) g_dict[g_list[i]].freq++;
    g_nkeys = g_nlist = 0;
}
FN(jboolean, isInlineKnown)(JNIEnv *env, jclass c, jint h)
{
    for (int i = 0; i < g_ndict; i++)
        if (g_dict[i].len == g_nkeys && fits(&g_dict[i], g_nkeys)) return JNI_TRUE;
    return JNI_FALSE;
}
FN(jint, getExactType)(JNIEnv *env, jclass c, jint h, jcharArray buf, jint len) { return 0; }
FN(jboolean, recaptureWord)(JNIEnv *env, jclass c, jint h, jint off, jcharArray buf, jint size) { return JNI_FALSE; }
FN(void, initTrace)(JNIEnv *env, jclass c, jint h, jint x, jint y, jint n) {}
FN(jboolean, processTap)(JNIEnv *env, jclass c, jint h, jint x, jint y, jint a, jint b) { return JNI_FALSE; }
FN(jboolean, processTrace)(JNIEnv *env, jclass c, jint h, jint t, jobject pts, jint r) { return JNI_FALSE; }
FN(jint, isAutoSpaceBeforeTrace)(JNIEnv *env, jclass c, jint h, jint n, jobject pts) { return 0; }
FN(jboolean, getKeyPositions)(JNIEnv *env, jclass c, jint h, jint height, jobject keys) { return JNI_FALSE; }

/* user dictionary */
static int udb_index(JNIEnv *env, Word *set, int n, jcharArray word, jint len)
{
    jchar w[MAXLEN];
    if (len <= 0 || len >= MAXLEN) return -1;
    (*env)->GetCharArrayRegion(env, word, 0, len, w);
    return find(set, n, w, len);
}
static void remove_at(Word *set, int *n, int i) { memmove(&set[i], &set[i + 1], (--(*n) - i) * sizeof(Word)); }

FN(jboolean, udb_1add)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len)
{
    if (len <= 0 || len >= MAXLEN || udb_index(env, g_udb, g_nudb, word, len) >= 0 || g_nudb >= 256) return JNI_FALSE;
    add_word(g_udb, &g_nudb, env, word, len);
    learn(env, word, len);
    return JNI_TRUE;
}
FN(jboolean, udb_1delete)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len)
{
    int i = udb_index(env, g_udb, g_nudb, word, len);
    if (i < 0) return JNI_FALSE;
    int d = find(g_dict, g_ndict, g_udb[i].w, g_udb[i].len);
    if (d >= 0 && g_dict[d].freq <= 100) remove_at(g_dict, &g_ndict, d);
    remove_at(g_udb, &g_nudb, i);
    return JNI_TRUE;
}
FN(jboolean, udb_1find)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len) { return udb_index(env, g_udb, g_nudb, word, len) >= 0; }
FN(void, udb_1reset)(JNIEnv *env, jclass c, jint h) { while (g_nudb > 0) { jcharArray a = (*env)->NewCharArray(env, g_udb[0].len); (*env)->SetCharArrayRegion(env, a, 0, g_udb[0].len, g_udb[0].w); Java_com_ixnotec_xt9_input_NativeAlphaInput_xt9input_1alpha_1udb_1delete(env, c, h, a, g_udb[0].len); } }
FN(jint, udb_1count)(JNIEnv *env, jclass c, jint h) { return g_nudb; }
/* the word given (its length in size[0]; none at the start) is followed by the next one */
static int next_after(JNIEnv *env, Word *set, int n, jcharArray buf, jintArray size)
{
    jint len;
    (*env)->GetIntArrayRegion(env, size, 0, 1, &len);
    if (len <= 0) return n > 0 ? 0 : -1;
    int i = udb_index(env, set, n, buf, len);
    return i >= 0 && i + 1 < n ? i + 1 : -1;
}
FN(jboolean, udb_1getNext)(JNIEnv *env, jclass c, jint h, jcharArray buf, jintArray size, jint max)
{
    int it = next_after(env, g_udb, g_nudb, buf, size);
    if (it < 0) return JNI_FALSE;
    jint len = g_udb[it].len;
    (*env)->SetCharArrayRegion(env, buf, 0, len, g_udb[it].w);
    (*env)->SetIntArrayRegion(env, size, 0, 1, &len);
    return JNI_TRUE;
}

/* shortcuts: typing a shortcut offers its replacement as the substitution of the typed word */
FN(jboolean, asdb_1add)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len, jcharArray rep, jint replen)
{
    if (len <= 0 || len >= MAXLEN || replen <= 0 || replen >= MAXLEN || g_nasdb >= 256) return JNI_FALSE;
    int i = udb_index(env, g_asdb, g_nasdb, word, len);
    if (i < 0) add_word(g_asdb, &g_nasdb, env, word, len), i = g_nasdb - 1;
    (*env)->GetCharArrayRegion(env, rep, 0, replen, g_asdb[i].sub);
    g_asdb[i].sublen = replen;
    return JNI_TRUE;
}
FN(jboolean, asdb_1delete)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len)
{
    int i = udb_index(env, g_asdb, g_nasdb, word, len);
    if (i < 0) return JNI_FALSE;
    remove_at(g_asdb, &g_nasdb, i);
    return JNI_TRUE;
}
FN(jboolean, asdb_1find)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len, jcharArray out, jint outlen)
{
    int i = udb_index(env, g_asdb, g_nasdb, word, len);
    if (i < 0 || g_asdb[i].sublen > outlen) return JNI_FALSE;
    (*env)->SetCharArrayRegion(env, out, 0, g_asdb[i].sublen, g_asdb[i].sub);
    return JNI_TRUE;
}
FN(void, asdb_1reset)(JNIEnv *env, jclass c, jint h) { g_nasdb = 0; }
FN(jint, asdb_1count)(JNIEnv *env, jclass c, jint h) { return g_nasdb; }
FN(jboolean, asdb_1getNext)(JNIEnv *env, jclass c, jint h, jcharArray sc, jintArray sclen, jcharArray word, jintArray wordlen, jint max)
{
    int it = next_after(env, g_asdb, g_nasdb, sc, sclen);
    if (it < 0) return JNI_FALSE;
    jint a = g_asdb[it].len, b = g_asdb[it].sublen;
    (*env)->SetCharArrayRegion(env, sc, 0, a, g_asdb[it].w);
    (*env)->SetIntArrayRegion(env, sclen, 0, 1, &a);
    (*env)->SetCharArrayRegion(env, word, 0, b, g_asdb[it].sub);
    (*env)->SetIntArrayRegion(env, wordlen, 0, 1, &b);
    return JNI_TRUE;
}

FN(jboolean, isUpperSymbol)(JNIEnv *env, jclass c, jint ch, jchar mode) { return iswupper(ch) != 0; }
FN(jboolean, isLowerSymbol)(JNIEnv *env, jclass c, jint ch, jchar mode) { return iswlower(ch) != 0; }
FN(jchar, toUpperSymbol)(JNIEnv *env, jclass c, jint ch, jchar mode) { return (jchar) towupper(ch); }
FN(jchar, toLowerSymbol)(JNIEnv *env, jclass c, jint ch, jchar mode) { return (jchar) towlower(ch); }
