/*
 * Stand-in for the PromiseCommonJNI library: the operating-system name of this machine, from
 * uname(2). Only the native the Java code calls is here.
 */
#include <stdio.h>
#include <sys/utsname.h>
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_alderia_cimProvider_PromiseComputerSubSystem_GetOperatingSystem(JNIEnv *env, jobject self)
{
	struct utsname u;
	char b[200];
	if (uname(&u))
		return NULL;
	snprintf(b, sizeof b, "%s %s", u.sysname, u.release);
	return (*env)->NewStringUTF(env, b);
}
