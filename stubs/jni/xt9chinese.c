/*
 * Stand-in for the Chinese part of the native input engine library jni_xt9input (outside code
 * that cannot be had); see README.md. Pinyin: the typed letters are the one spelling; the words
 * are those of the language's [ldb] file ("pinyin TAB word TAB frequency", syllables joined by
 * apostrophes) whose pinyin is the typed letters, then those that start with them, then those
 * whose pinyin is only the start of the letters. Picking such a word leaves the rest of the
 * letters for the next pick; the picks so far are the selection. Stroke (mode 2): the keys are the
 * stroke codes 1 to 5, matched against the stroke column of the file, when a character has one.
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

typedef struct { char py[MAXLEN]; int pylen; char st[MAXLEN]; int stlen; jchar w[MAXLEN]; int len; int freq; } Entry;

static char g_config[1024];
static Entry g_lex[MAXWORDS];
static int g_nlex, g_mode;
static char g_keys[MAXLEN];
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
        e->len = xt9_utf16(t1 + 1, e->w, MAXLEN);
        e->freq = atoi(t2 + 1);
        char *t3 = strchr(t2 + 1, '\t');
        e->stlen = 0;
        for (char *p = t3 ? t3 + 1 : ""; *p >= '1' && *p <= '5' && e->stlen < MAXLEN - 1; p++)
            e->st[e->stlen++] = (char) (*p - '0');
    }
    fclose(f);
    for (int i = 0; i < nuser && g_nlex < MAXWORDS; i++) g_lex[g_nlex++] = user[i];
}

/* 0: the whole letters, 1: starts with them, 2: only the start of them, -1: no match */
static int match(const Entry *e)
{
    if (g_nkeys == 0) return -1;
    if (g_mode == 2) {
        if (e->stlen < g_nkeys || memcmp(e->st, g_keys, g_nkeys) != 0) return -1;
        return e->stlen == g_nkeys ? 0 : 1;
    }
    if (e->pylen == g_nkeys && memcmp(e->py, g_keys, g_nkeys) == 0) return 0;
    if (e->pylen > g_nkeys && memcmp(e->py, g_keys, g_nkeys) == 0) return 1;
    if (e->pylen < g_nkeys && memcmp(e->py, g_keys, e->pylen) == 0) return 2;
    return -1;
}

static void build(void)
{
    g_nlist = 0;
    for (int group = 0; group < 3; group++) {
        int used[MAXWORDS] = {0};
        for (;;) {
            int best = -1;
            for (int i = 0; i < g_nlex; i++)
                if (!used[i] && match(&g_lex[i]) == group && (best < 0 || g_lex[i].freq > g_lex[best].freq)) best = i;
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
FN(jboolean, setInputMode)(JNIEnv *env, jclass c, jint h, jint mode) { g_mode = mode; return mode == 0 || mode == 2; }
FN(jint, getInputMode)(JNIEnv *env, jclass c, jint h) { return g_mode; }
FN(jboolean, setLanguage)(JNIEnv *env, jclass c, jint h, jint lang) { load(lang); return g_nlex > 0; }
FN(jboolean, setContext)(JNIEnv *env, jclass c, jint h, jcharArray ctx, jint n) { return JNI_TRUE; }
FN(jboolean, breakContext)(JNIEnv *env, jclass c, jint h) { return JNI_TRUE; }
FN(jboolean, start)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nsel = g_nlist = 0; return JNI_TRUE; }
FN(void, finish)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nsel = g_nlist = 0; }

/* pinyin keys are the letters a to z, stroke keys the codes 1 to 5; a key that no word goes on
   with is refused */
FN(jboolean, processKey)(JNIEnv *env, jclass c, jint h, jint ignore, jint key)
{
    if ((g_mode == 2 ? (key < 1 || key > 5) : (key < 'a' || key > 'z')) || g_nkeys >= MAXLEN - 1) return JNI_FALSE;
    g_keys[g_nkeys++] = (char) key;
    build();
    if (g_nlist == 0) { g_nkeys--; build(); return JNI_FALSE; }
    return JNI_TRUE;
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
    jchar s[MAXLEN];
    if (i != 0 || g_nkeys == 0) return JNI_FALSE;
    for (int k = 0; k < g_nkeys; k++) s[k] = (jchar) g_keys[k];
    return put(env, s, g_nkeys, buf, len);
}
FN(jboolean, addDelimiter)(JNIEnv *env, jclass c, jint h) { return JNI_FALSE; }
FN(jboolean, addTone)(JNIEnv *env, jclass c, jint h, jint t) { return JNI_FALSE; }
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
    int used = g_mode == 2 || e->pylen > g_nkeys ? g_nkeys : e->pylen;
    for (int k = 0; k < e->len && g_nsel < MAXLEN; k++) g_sel[g_nsel++] = e->w[k];
    e->freq++;
    memmove(g_keys, g_keys + used, g_nkeys - used);
    g_nkeys -= used;
    put(env, g_sel, g_nsel, buf, len);
    if (g_nkeys == 0) g_nsel = 0;
    build();
    return JNI_TRUE;
}

/* user words: the Chinese phrase and its pinyin, passed in that order (as ChineseInput does),
   added to the lexicon */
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
    jchar p[MAXLEN];
    Entry *e = &g_lex[g_nlex++];
    (*env)->GetCharArrayRegion(env, py, 0, pylen, p);
    e->pylen = e->stlen = 0;
    for (int k = 0; k < pylen; k++) if (p[k] != '\'') e->py[e->pylen++] = (char) p[k];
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
    jchar p[MAXLEN];
    for (int k = 0; k < g_lex[i].pylen; k++) p[k] = (jchar) g_lex[i].py[k];
    put(env, p, g_lex[i].pylen, pybuf, pylen);
    return put(env, g_lex[i].w, g_lex[i].len, wbuf, wlen);
}
FN(jboolean, getUserDictionaryWord)(JNIEnv *env, jclass c, jint h, jint it, jcharArray buf, jintArray len, jint f)
{
    int i = user_at(it);
    return i < 0 ? JNI_FALSE : put(env, g_lex[i].w, g_lex[i].len, buf, len);
}
