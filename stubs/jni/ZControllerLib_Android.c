/*
 * Stand-in for the pad maker's native library libZControllerLib_Android (it can't be had here).
 * GetSocketObject returns an RFCOMM BluetoothSocket to the connector's device (mDevice) for the
 * service UUID the connector has just built (mParcelUuid). An exception the call throws stays
 * pending and is thrown from the native method.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL
Java_com_ixrilia_zc_AndroidStreamConnector_GetSocketObject(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jfieldID deviceField = (*env)->GetFieldID(env, cls, "mDevice", "Landroid/bluetooth/BluetoothDevice;");
	jfieldID uuidField = (*env)->GetFieldID(env, cls, "mParcelUuid", "Landroid/os/ParcelUuid;");
	if (deviceField == NULL || uuidField == NULL) {
		return NULL;
	}
	jobject device = (*env)->GetObjectField(env, self, deviceField);
	jobject parcelUuid = (*env)->GetObjectField(env, self, uuidField);

	jmethodID getUuid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, parcelUuid),
			"getUuid", "()Ljava/util/UUID;");
	jobject uuid = (*env)->CallObjectMethod(env, parcelUuid, getUuid);

	jmethodID createSocket = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, device),
			"createRfcommSocketToServiceRecord", "(Ljava/util/UUID;)Landroid/bluetooth/BluetoothSocket;");
	return (*env)->CallObjectMethod(env, device, createSocket, uuid);
}
