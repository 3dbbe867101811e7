/*
 * Single no-argument onSuccess hook; implementers receive no result data.
 */
package com.selnovia.colordatingnew;

interface PhotoUploadCallback {

	void onSuccess();
}
