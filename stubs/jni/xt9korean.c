/*
 * Stand-in for the native Korean input engine (library jni_xt9korean; outside code that cannot be
 * had); see README.md. The keys are conjoining jamo: initial consonants U+1100-U+1112 and vowels
 * U+1161-U+1175. The word is composed from all the keys on every build, the two-set way: a
 * consonant after a vowel closes the syllable as its final (two finals join where Hangul has the
 * pair), and moves on as the next initial when a vowel follows; two vowels join where Hangul has
 * the pair. Taking the last key off thus decomposes the word.
 */
#include <jni.h>
#include <string.h>

#define MAXLEN 64

static jchar g_keys[MAXLEN];
static int g_nkeys;
static jchar g_word[MAXLEN];
static jshort g_counts[MAXLEN];
static int g_nword;

/* initial consonant index -> final index (0: cannot close a syllable) */
static const int CHO_TO_JONG[19] = {1, 2, 4, 7, 0, 8, 16, 17, 0, 19, 20, 21, 22, 0, 23, 24, 25, 26, 27};
/* final index -> initial index, for simple finals */
static int jong_to_cho(int jong)
{
    for (int i = 0; i < 19; i++) if (CHO_TO_JONG[i] == jong && jong != 0) return i;
    return -1;
}
/* {first final, next initial, joined final} */
static const int JONG_PAIRS[][3] = {{1, 9, 3}, {4, 12, 5}, {4, 18, 6}, {8, 0, 9}, {8, 6, 10}, {8, 7, 11},
    {8, 9, 12}, {8, 16, 13}, {8, 17, 14}, {8, 18, 15}, {17, 9, 18}};
/* {first vowel, second vowel, joined vowel} */
static const int JUNG_PAIRS[][3] = {{8, 0, 9}, {8, 1, 10}, {8, 20, 11}, {13, 4, 14}, {13, 5, 15}, {13, 20, 16}, {18, 20, 19}};

static int cho, jung, jong, count;

static void emit(void)
{
    if (cho < 0 && jung < 0) return;
    jchar c;
    if (cho >= 0 && jung >= 0) c = (jchar) (0xAC00 + (cho * 21 + jung) * 28 + jong);
    else if (cho >= 0) c = (jchar) (0x1100 + cho);
    else c = (jchar) (0x1161 + jung);
    if (g_nword < MAXLEN) { g_word[g_nword] = c; g_counts[g_nword++] = (jshort) count; }
    cho = jung = -1;
    jong = count = 0;
}

static void compose(void)
{
    g_nword = 0;
    cho = jung = -1;
    jong = count = 0;
    for (int k = 0; k < g_nkeys; k++) {
        int key = g_keys[k];
        if (key >= 0x1100 && key <= 0x1112) {
            int c = key - 0x1100, joined = 0;
            if (jung >= 0 && cho >= 0 && jong == 0 && CHO_TO_JONG[c]) { jong = CHO_TO_JONG[c]; count++; continue; }
            for (int i = 0; jong && i < 11; i++)
                if (JONG_PAIRS[i][0] == jong && JONG_PAIRS[i][1] == c) joined = JONG_PAIRS[i][2];
            if (joined && cho >= 0) { jong = joined; count++; continue; }
            emit();
            cho = c;
            count = 1;
        } else {
            int v = key - 0x1161, joined = 0;
            if (cho >= 0 && jung < 0) { jung = v; count++; continue; }
            if (jong) {
                /* the final moves on as the next initial; of a pair, only its second part */
                int first = 0, next = -1;
                for (int i = 0; i < 11; i++)
                    if (JONG_PAIRS[i][2] == jong) { first = JONG_PAIRS[i][0]; next = JONG_PAIRS[i][1]; }
                if (next < 0) { next = jong_to_cho(jong); first = 0; }
                jong = first;
                count--;
                emit();
                cho = next;
                jung = v;
                count = 2;
                continue;
            }
            for (int i = 0; jung >= 0 && i < 7; i++)
                if (JUNG_PAIRS[i][0] == jung && JUNG_PAIRS[i][1] == v) joined = JUNG_PAIRS[i][2];
            if (joined) { jung = joined; count++; continue; }
            emit();
            jung = v;
            count = 1;
        }
    }
    emit();
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_ixnotec_xt9_input_NativeKoreanInput_xt9input_1korean_1##name

FN(jint, create)(JNIEnv *env, jclass c, jstring path) { return 1; }
FN(void, destroy)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nword = 0; }
FN(jboolean, start)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nword = 0; return JNI_TRUE; }
FN(void, finish)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nword = 0; }
FN(jboolean, processKey)(JNIEnv *env, jclass c, jint h, jint kdb, jint key, jint shift)
{
    if (!((key >= 0x1100 && key <= 0x1112) || (key >= 0x1161 && key <= 0x1175)) || g_nkeys >= MAXLEN) return JNI_FALSE;
    g_keys[g_nkeys++] = (jchar) key;
    return JNI_TRUE;
}
FN(jboolean, clearKey)(JNIEnv *env, jclass c, jint h) { if (g_nkeys == 0) return JNI_FALSE; g_nkeys--; return JNI_TRUE; }
FN(jboolean, clearAllKeys)(JNIEnv *env, jclass c, jint h) { g_nkeys = g_nword = 0; return JNI_TRUE; }
FN(jint, getKeyCount)(JNIEnv *env, jclass c, jint h) { return g_nkeys; }
FN(jboolean, buildHangulWord)(JNIEnv *env, jclass c, jint h) { compose(); return g_nword > 0; }
FN(jboolean, decodeHangulWord)(JNIEnv *env, jclass c, jint h) { return JNI_TRUE; }
/* lens: word length, completion length */
FN(jboolean, getHangulWord)(JNIEnv *env, jclass c, jint h, jcharArray word, jintArray lens, jshortArray counts, jint max)
{
    jint l[2] = {g_nword < max ? g_nword : max, 0};
    (*env)->SetCharArrayRegion(env, word, 0, l[0], g_word);
    (*env)->SetIntArrayRegion(env, lens, 0, 2, l);
    if (counts != NULL) (*env)->SetShortArrayRegion(env, counts, 0, l[0], g_counts);
    return JNI_TRUE;
}
FN(jboolean, getJamoWord)(JNIEnv *env, jclass c, jint h, jcharArray word, jintArray lens, jint max)
{
    jint l[2] = {g_nkeys < max ? g_nkeys : max, 0};
    (*env)->SetCharArrayRegion(env, word, 0, l[0], g_keys);
    (*env)->SetIntArrayRegion(env, lens, 0, 2, l);
    return JNI_TRUE;
}
FN(jboolean, deleteSymbs)(JNIEnv *env, jclass c, jint h, jint n, jint shift)
{
    g_nkeys = n < g_nkeys ? g_nkeys - n : 0;
    return JNI_TRUE;
}
FN(jboolean, addExplicit)(JNIEnv *env, jclass c, jint h, jcharArray s, jint a, jint b) { return JNI_TRUE; }
FN(jint, getDefaultWordIndex)(JNIEnv *env, jclass c, jint h) { return 0; }
FN(jboolean, getKeyPositions)(JNIEnv *env, jclass c, jint h, jint key, jobject area) { return JNI_FALSE; }
FN(void, initTrace)(JNIEnv *env, jclass c, jint h, jint a, jint b, jint d) {}
FN(jint, isAutoSpaceBeforeTrace)(JNIEnv *env, jclass c, jint h, jint f, jobject t) { return 0; }
FN(jboolean, processTap)(JNIEnv *env, jclass c, jint h, jint a, jint b, jint d, jint s) { return JNI_FALSE; }
FN(jboolean, isLowerSymbol)(JNIEnv *env, jclass c, jint h, jchar s) { return JNI_FALSE; }
FN(jboolean, isUpperSymbol)(JNIEnv *env, jclass c, jint h, jchar s) { return JNI_FALSE; }
FN(jchar, toLowerSymbol)(JNIEnv *env, jclass c, jint h, jchar s) { return s; }
FN(jchar, toUpperSymbol)(JNIEnv *env, jclass c, jint h, jchar s) { return s; }
