/*
 * Stand-in for the native input engine library jni_xt9input (outside code that cannot be had);
 * see README.md. This part answers NativeConfigInput: the build's features, the engine versions,
 * and the languages whose databases the config file that DatabaseConfig writes lists in its [ldb]
 * section ("<language id> <path>" lines).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_ixnotec_xt9_input_NativeConfigInput_xt9input_1config_1getCoreVersions(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "xt9core_version=stand-in 1.0");
}

JNIEXPORT jstring JNICALL
Java_com_ixnotec_xt9_input_NativeConfigInput_xt9input_1config_1getBuildInfo(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "chinese_input:chinese_trace:write_alpha:write_chinese:");
}

JNIEXPORT jint JNICALL
Java_com_ixnotec_xt9_input_NativeConfigInput_xt9input_1config_1getLanguagesOnDevice(JNIEnv *env, jclass cls,
        jintArray languages, jint numLanguages, jstring configFile)
{
    if (configFile == NULL) {
        return 0;
    }
    const char *path = (*env)->GetStringUTFChars(env, configFile, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, configFile, path);
    if (f == NULL) {
        return 0;
    }
    char line[1024];
    int inLdb = 0, count = 0;
    jint ids[64];
    while (fgets(line, sizeof line, f) != NULL && count < numLanguages && count < 64) {
        if (line[0] == '[') {
            inLdb = strncmp(line, "[ldb]", 5) == 0;
        } else if (inLdb && line[0] >= '0' && line[0] <= '9') {
            ids[count++] = (jint) strtol(line, NULL, 0);
        }
    }
    fclose(f);
    (*env)->SetIntArrayRegion(env, languages, 0, count, ids);
    return count;
}

/* Shared by the engines: the path of a database of a section (e.g. "[ldb]") in the config file,
   or "". */
void xt9_db_path(const char *config, const char *section, int lang, char *path, int size)
{
    FILE *f = fopen(config, "r");
    char line[1024];
    int inLdb = 0;
    path[0] = 0;
    if (f == NULL) return;
    while (fgets(line, sizeof line, f) != NULL) {
        if (line[0] == '[') inLdb = strncmp(line, section, strlen(section)) == 0;
        else if (inLdb && strtol(line, NULL, 0) == lang && strchr(line, ' ') != NULL) {
            strncpy(path, strchr(line, ' ') + 1, size - 1);
            path[size - 1] = 0;
            path[strcspn(path, "\r\n")] = 0;
        }
    }
    fclose(f);
}

/* UTF-8 text (up to a tab, newline or NUL) to UTF-16 units; returns how many were written. */
int xt9_utf16(const char *s, jchar *out, int max)
{
    const unsigned char *p = (const unsigned char *) s;
    int n = 0;
    while (*p && *p != '\t' && *p != '\n' && *p != '\r' && n < max) {
        unsigned c = *p++;
        if (c >= 0xE0) { c = ((c & 0x0F) << 12) | ((p[0] & 0x3F) << 6) | (p[1] & 0x3F); p += 2; }
        else if (c >= 0xC0) { c = ((c & 0x1F) << 6) | (p[0] & 0x3F); p += 1; }
        out[n++] = (jchar) c;
    }
    return n;
}

/* Shared by the engines: keeps the config file's path that create was given. */
void xt9_set_config(JNIEnv *env, jstring config, char *path, int size)
{
    if (config != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, config, NULL);
        strncpy(path, s, size - 1);
        (*env)->ReleaseStringUTFChars(env, config, s);
    }
}
