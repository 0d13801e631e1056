/*
 * Stand-in for the Chinese part of the native input engine library jni_xt9input (outside code
 * that cannot be had); see README.md. Pinyin: the typed letters are the one spelling; the words
 * are those of the language's [ldb] file ("pinyin TAB word TAB frequency", syllables joined by
 * apostrophes) whose pinyin is the typed letters, then those that start with them, then those
 * whose pinyin is only the start of the letters. Picking such a word leaves the rest of the
 * letters for the next pick; the picks so far are the selection. Stroke (mode 2): the keys are the
 * stroke codes 1 to 5, matched against the stroke column of the file, when a character has one.
 * Traditional Chinese's file has the bopomofo spelling in the first column (syllables joined by
 * apostrophes, tones 2-5 marked ˊˇˋ˙) and a fifth column, the Cangjie code (letters A-Z).
 * Bopomofo (mode 1): the typed symbols match the spelling, a typed tone (ˉ for the first) must
 * match the syllable's, an untyped one is skipped. Cangjie (mode 3): the typed code is the whole
 * code or its start; quick Cangjie (mode 4): the code's first and last letters.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXLEN 64
#define MAXWORDS 1024
#define MAXLIST 64

void xt9_db_path(const char *config, const char *section, int lang, char *path, int size);
int xt9_utf16(const char *s, jchar *out, int max);
void xt9_set_config(JNIEnv *env, jstring config, char *path, int size);

typedef struct {
    char py[MAXLEN]; int pylen; char st[MAXLEN]; int stlen; jchar w[MAXLEN]; int len; int freq;
    jchar bp[MAXLEN]; int bplen; char cj[MAXLEN]; int cjlen;
} Entry;

static char g_config[1024];
static Entry g_lex[MAXWORDS];
static int g_nlex, g_mode;
static jchar g_keys[MAXLEN];   /* letters, stroke codes, bopomofo, tones 27-31 or Cangjie A-Z */
static int g_nkeys;
static jchar g_sel[MAXLEN];
static int g_nsel;
static int g_list[MAXLIST], g_nlist;

#define USER_FREQ 1000000   /* user words come first, and stay when a language is loaded */

static void load(int lang)
{
    char line[1024], path[1024];
    FILE *f;
    Entry user[MAXLIST];
    int nuser = 0;
    for (int i = 0; i < g_nlex && nuser < MAXLIST; i++) if (g_lex[i].freq >= USER_FREQ) user[nuser++] = g_lex[i];
    g_nlex = 0;
    xt9_db_path(g_config, "[ldb]", lang, path, sizeof path);
    if ((f = fopen(path, "r")) == NULL) return;
    while (g_nlex < MAXWORDS && fgets(line, sizeof line, f) != NULL) {
        char *t1 = strchr(line, '\t'), *t2 = t1 ? strchr(t1 + 1, '\t') : NULL;
        if (t2 == NULL) continue;
        Entry *e = &g_lex[g_nlex++];
        e->pylen = 0;
        for (char *p = line; p < t1 && e->pylen < MAXLEN - 1; p++)
            if (*p != '\'') e->py[e->pylen++] = *p;
        e->py[e->pylen] = 0;
        *t1 = 0;
        e->bplen = xt9_utf16(line, e->bp, MAXLEN);
        e->len = xt9_utf16(t1 + 1, e->w, MAXLEN);
        e->freq = atoi(t2 + 1);
        char *t3 = strchr(t2 + 1, '\t');
        e->stlen = 0;
        for (char *p = t3 ? t3 + 1 : ""; *p >= '1' && *p <= '5' && e->stlen < MAXLEN - 1; p++)
            e->st[e->stlen++] = (char) (*p - '0');
        char *t4 = t3 ? strchr(t3 + 1, '\t') : NULL;
        e->cjlen = 0;
        for (char *p = t4 ? t4 + 1 : ""; *p >= 'A' && *p <= 'Z' && e->cjlen < MAXLEN - 1; p++)
            e->cj[e->cjlen++] = *p;
    }
    fclose(f);
    for (int i = 0; i < nuser && g_nlex < MAXWORDS; i++) g_lex[g_nlex++] = user[i];
}

static const jchar TONES[] = {0x02C9, 0x02CA, 0x02C7, 0x02CB, 0x02D9};   /* tones 1 to 5 */

static int is_tone(jchar c)
{
    for (int t = 0; t < 5; t++) if (TONES[t] == c) return 1;
    return 0;
}

/* the typed bopomofo against the spelling; *used: the keys that a spelling shorter than them takes */
static int match_bpmf(const Entry *e, int *used)
{
    int i = 0, j = 0;
    while (i < g_nkeys) {
        jchar k = g_keys[i] >= 27 && g_keys[i] <= 31 ? TONES[g_keys[i] - 27] : g_keys[i];
        if (k == TONES[0]) {   /* first tone: the syllable ends unmarked */
            if (j < e->bplen && e->bp[j] != '\'') return -1;
            i++, j++;
        } else if (j < e->bplen && e->bp[j] == '\'') {
            j++;
        } else if (j < e->bplen && e->bp[j] == k) {
            i++, j++;
        } else if (j < e->bplen && is_tone(e->bp[j]) && !is_tone(k)) {
            j++;               /* a tone not typed */
        } else {
            *used = i;
            return j >= e->bplen && i > 0 && !is_tone(k) ? 2 : -1;
        }
    }
    while (j < e->bplen && (is_tone(e->bp[j]) || e->bp[j] == '\'')) j++;
    return j >= e->bplen ? 0 : 1;
}

/* a code (strokes, Cangjie letters) that is the keys, or starts with them */
static int match_code(const char *code, int n)
{
    if (n < g_nkeys) return -1;
    for (int k = 0; k < g_nkeys; k++) if (code[k] != g_keys[k]) return -1;
    return n == g_nkeys ? 0 : 1;
}

/* 0: the whole keys, 1: starts with them, 2: only the start of them (*used keys), -1: no match */
static int match(const Entry *e, int *used)
{
    *used = g_nkeys;
    if (g_nkeys == 0) return -1;
    if (g_mode == 2) return match_code(e->st, e->stlen);
    if (g_mode == 3) return match_code(e->cj, e->cjlen);
    if (g_mode == 4) {
        if (e->cjlen == 0) return -1;
        char quick[2] = {e->cj[0], e->cj[e->cjlen - 1]};
        return match_code(quick, e->cjlen > 1 ? 2 : 1);
    }
    if (g_mode == 1) return match_bpmf(e, used);
    int k = 0;
    while (k < g_nkeys && k < e->pylen && e->py[k] == g_keys[k]) k++;
    if (k == g_nkeys) return e->pylen == g_nkeys ? 0 : 1;
    *used = e->pylen;
    return k == e->pylen && k > 0 ? 2 : -1;
}

static void build(void)
{
    g_nlist = 0;
    int n;
    for (int group = 0; group < 3; group++) {
        int used[MAXWORDS] = {0};
        for (;;) {
            int best = -1;
            for (int i = 0; i < g_nlex; i++)
                if (!used[i] && match(&g_lex[i], &n) == group && (best < 0 || g_lex[i].freq > g_lex[best].freq)) best = i;
            if (best < 0 || g_nlist >= MAXLIST) break;
            used[best] = 1;
            g_list[g_nlist++] = best;
        }
    }
}

static jboolean put(JNIEnv *env, const jchar *s, int n, jcharArray buf, jintArray len)
{
    jint l = n;
    (*env)->SetCharArrayRegion(env, buf, 0, n, s);
    (*env)->SetIntArrayRegion(env, len, 0, 1, &l);
    return JNI_TRUE;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_ixnotec_xt9_input_NativeChineseInput_xt9input_1chinese_1##name

FN(jint, create)(JNIEnv *env, jclass c, jstring config)
{
    xt9_set_config(env, config, g_config, sizeof g_config);
    return 1;
}
FN(void, destroy)(JNIEnv *env, jclass c, jint h) { g_nlex = g_nkeys = g_nsel = g_nlist = 0; }
FN(jboolean, setAttribute)(JNIEnv *env, jclass c, jint h, jint a, jint v) { return JNI_TRUE; }
FN(jboolean, setInputMode)(JNIEnv *env, jclass c, jint h, jint mode) { g_mode = mode; return mode >= 0 && mode <= 4; }
FN(jint, getInputMode)(JNIEnv *env, jclass c, jint h) { return g_mode; }
FN(jboolean, setLanguage)(JNIEnv *env, jclass c, jint h, jint lang) { load(lang); return g_nlex > 0; }
FN(jboolean, setContext)(JNIEnv *env, jclass c, jint h, jcharArray ctx, jint n) { return JNI_TRUE; }
FN(jboolean, breakContext)(JNIEnv *env, jclass c, jint h) { return JNI_TRUE; }
FN(jboolean, start)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nsel = g_nlist = 0; return JNI_TRUE; }
FN(void, finish)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nsel = g_nlist = 0; }

/* pinyin keys are the letters a to z, stroke keys the codes 1 to 5, bopomofo keys the 37
   symbols, Cangjie keys the letters A to Z; a key that no word goes on with is refused */
static jboolean add_key(jint key)
{
    if (g_nkeys >= MAXLEN - 1) return JNI_FALSE;
    g_keys[g_nkeys++] = (jchar) key;
    build();
    if (g_nlist == 0) { g_nkeys--; build(); return JNI_FALSE; }
    return JNI_TRUE;
}
FN(jboolean, processKey)(JNIEnv *env, jclass c, jint h, jint ignore, jint key)
{
    int ok = g_mode == 2 ? key >= 1 && key <= 5 : g_mode == 1 ? key >= 0x3105 && key <= 0x3129
            : g_mode >= 3 ? key >= 'A' && key <= 'Z' : key >= 'a' && key <= 'z';
    return ok ? add_key(key) : JNI_FALSE;
}
FN(jboolean, clearKey)(JNIEnv *env, jclass c, jint h)
{
    if (g_nkeys == 0) return JNI_FALSE;
    g_nkeys--;
    if (g_nkeys == 0) g_nsel = 0;
    build();
    return JNI_TRUE;
}
FN(jboolean, clearAllKeys)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nsel = g_nlist = 0; return JNI_TRUE; }
FN(jint, getKeyCount)(JNIEnv *env, jclass c, jint h) { return g_nkeys; }
FN(jint, getPrefixCount)(JNIEnv *env, jclass c, jint h) { return 0; }
FN(jboolean, getPrefix)(JNIEnv *env, jclass c, jint h, jint i, jcharArray buf, jintArray len, jint f) { return JNI_FALSE; }
FN(jint, getActivePrefixIndex)(JNIEnv *env, jclass c, jint h) { return 0; }
FN(jboolean, isPrefixBufferActive)(JNIEnv *env, jclass c, jint h) { return JNI_FALSE; }
FN(jboolean, setActivePrefixIndex)(JNIEnv *env, jclass c, jint h, jint i) { return JNI_FALSE; }
FN(jint, getActiveSpellIndex)(JNIEnv *env, jclass c, jint h) { return 0; }
FN(jboolean, setActiveSpellIndex)(JNIEnv *env, jclass c, jint h, jint i) { return i == 0 && g_nkeys > 0; }
FN(jboolean, getSpell)(JNIEnv *env, jclass c, jint h, jint i, jcharArray buf, jintArray len, jint f)
{
    if (i != 0 || g_nkeys == 0) return JNI_FALSE;
    return put(env, g_keys, g_nkeys, buf, len);
}
FN(jboolean, addDelimiter)(JNIEnv *env, jclass c, jint h) { return JNI_FALSE; }
/* a bopomofo syllable's tone 1 to 5, kept as the internal codes 27 to 31 */
FN(jboolean, addTone)(JNIEnv *env, jclass c, jint h, jint t) { return g_mode == 1 && t >= 1 && t <= 5 ? add_key(26 + t) : JNI_FALSE; }
FN(jboolean, cycleTone)(JNIEnv *env, jclass c, jint h) { return JNI_FALSE; }
FN(jboolean, getSelection)(JNIEnv *env, jclass c, jint h, jcharArray buf, jintArray len, jint f) { return put(env, g_sel, g_nsel, buf, len); }
FN(jboolean, getWord)(JNIEnv *env, jclass c, jint h, jint i, jcharArray buf, jintArray len, jint f)
{
    if (i < 0 || i >= g_nlist) return JNI_FALSE;
    return put(env, g_lex[g_list[i]].w, g_lex[g_list[i]].len, buf, len);
}
/* the pick joins the selection, which comes back; its pinyin's letters are used up */
FN(jboolean, selectWord)(JNIEnv *env, jclass c, jint h, jint i, jcharArray buf, jintArray len, jint f)
{
    if (i < 0 || i >= g_nlist) return JNI_FALSE;
    Entry *e = &g_lex[g_list[i]];
    int used;
    match(e, &used);
    for (int k = 0; k < e->len && g_nsel < MAXLEN; k++) g_sel[g_nsel++] = e->w[k];
    e->freq++;
    memmove(g_keys, g_keys + used, (g_nkeys - used) * sizeof(jchar));
    g_nkeys -= used;
    put(env, g_sel, g_nsel, buf, len);
    if (g_nkeys == 0) g_nsel = 0;
    build();
    return JNI_TRUE;
}

/* user words: the Chinese phrase and its spelling, passed in that order (as ChineseInput does),
   added to the lexicon; the spelling is kept as given, as pinyin letters for pinyin and as
   bopomofo symbols (tones and apostrophes as in the [ldb] file) for bopomofo */
static int user_index(JNIEnv *env, jcharArray phrase, jint len)
{
    jchar w[MAXLEN];
    if (len <= 0 || len >= MAXLEN) return -1;
    (*env)->GetCharArrayRegion(env, phrase, 0, len, w);
    for (int i = 0; i < g_nlex; i++)
        if (g_lex[i].freq >= USER_FREQ && g_lex[i].len == len && memcmp(g_lex[i].w, w, len * sizeof(jchar)) == 0) return i;
    return -1;
}
FN(jboolean, udbAdd)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len, jcharArray py, jint pylen)
{
    if (pylen <= 0 || pylen >= MAXLEN || len <= 0 || len >= MAXLEN || g_nlex >= MAXWORDS
            || user_index(env, word, len) >= 0) return JNI_FALSE;
    Entry *e = &g_lex[g_nlex++];
    (*env)->GetCharArrayRegion(env, py, 0, pylen, e->bp);
    e->bplen = pylen;
    e->pylen = e->stlen = e->cjlen = 0;
    for (int k = 0; k < pylen; k++) if (e->bp[k] != '\'') e->py[e->pylen++] = (char) e->bp[k];
    e->py[e->pylen] = 0;
    (*env)->GetCharArrayRegion(env, word, 0, len, e->w);
    e->len = len;
    e->freq = USER_FREQ;
    return JNI_TRUE;
}
FN(jboolean, addWordToUserDictionary)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len, jcharArray py, jint pylen)
{
    return Java_com_ixnotec_xt9_input_NativeChineseInput_xt9input_1chinese_1udbAdd(env, c, h, word, len, py, pylen);
}
FN(jboolean, udbDelete)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len)
{
    int i = user_index(env, word, len);
    if (i < 0) return JNI_FALSE;
    memmove(&g_lex[i], &g_lex[i + 1], (--g_nlex - i) * sizeof(Entry));
    return JNI_TRUE;
}
FN(jboolean, deleteUserDictionaryWord)(JNIEnv *env, jclass c, jint h, jcharArray word, jint len)
{
    return Java_com_ixnotec_xt9_input_NativeChineseInput_xt9input_1chinese_1udbDelete(env, c, h, word, len);
}
static int user_at(int n)
{
    for (int i = 0; i < g_nlex; i++) if (g_lex[i].freq >= USER_FREQ && n-- == 0) return i;
    return -1;
}
FN(jint, udbCount)(JNIEnv *env, jclass c, jint h) { int n = 0; while (user_at(n) >= 0) n++; return n; }
FN(void, udbReset)(JNIEnv *env, jclass c, jint h) { int i; while ((i = user_at(0)) >= 0) memmove(&g_lex[i], &g_lex[i + 1], (--g_nlex - i) * sizeof(Entry)); }
FN(jboolean, resetUserDictionary)(JNIEnv *env, jclass c, jint h) { Java_com_ixnotec_xt9_input_NativeChineseInput_xt9input_1chinese_1udbReset(env, c, h); return JNI_TRUE; }
FN(jboolean, udbGetNext)(JNIEnv *env, jclass c, jint h, jint it, jcharArray wbuf, jintArray wlen, jint f1, jcharArray pybuf, jintArray pylen, jint f2)
{
    int i = user_at(it);
    if (i < 0) return JNI_FALSE;
    put(env, g_lex[i].bp, g_lex[i].bplen, pybuf, pylen);
    return put(env, g_lex[i].w, g_lex[i].len, wbuf, wlen);
}
FN(jboolean, getUserDictionaryWord)(JNIEnv *env, jclass c, jint h, jint it, jcharArray buf, jintArray len, jint f)
{
    int i = user_at(it);
    return i < 0 ? JNI_FALSE : put(env, g_lex[i].w, g_lex[i].len, buf, len);
}
