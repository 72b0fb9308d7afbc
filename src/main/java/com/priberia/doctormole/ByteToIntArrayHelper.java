/*
 * Serialises int arrays to bytes and back through ByteBuffer's default big-endian order, which
 * both directions share, so a round trip returns the same ints.
 */
package com.priberia.doctormole;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Turns a processed image's ARGB pixels into the bytes of its blob column and back. Each int takes
 * 4 bytes, most significant first, so the blob's length / 4 is the pixel count.
 */
public class ByteToIntArrayHelper {

	public static byte[] IntArrayToByteArray(int[] intArray) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(intArray.length * 4);
		byteBuffer.asIntBuffer().put(intArray);
		return byteBuffer.array();
	}

	public static int[] ByteArrayToIntArray(byte[] byteArray) {
		IntBuffer intBuffer = ByteBuffer.wrap(byteArray).asIntBuffer();
		// remaining() counts whole ints only, so trailing bytes of a length not divisible by 4 are
		// dropped.
		int[] intArray = new int[intBuffer.remaining()];
		intBuffer.get(intArray);
		return intArray;
	}
}
