/* Stand-in for the native video engine libmix (a renderer, not rebuilt): see README. */
#include <jni.h>
