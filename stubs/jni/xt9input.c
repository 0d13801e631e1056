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
    return (*env)->NewStringUTF(env, "chinese_input:");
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
