/*
 * Decodes a compressed video stream on its own thread with the platform MediaCodec and renders the
 * frames to a Surface. Producers hand whole buffers to putBuffer, which fills a VideoBlockQueue
 * that exists only while decodeLoop runs. run first configures the codec in initCodec, then
 * decodeLoop polls the queue until onStop sets isStop. AVC buffers go to the codec whole, while
 * other types are split at start codes and each unit is queued separately through onFrame. For
 * long head data, extractCsd pulls out the parameter sets and saves them to a file on external
 * storage.
 */
package com.peltanix.ui.frame;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.VideoCapabilities;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class DecoderThread extends Thread {
	protected Surface mSurface;
	protected String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
	protected int width = 0;
	protected int height = 0;
	/**
	 * Set by onStop or by a codec error in onFrame. decodeLoop checks it on every pass and
	 * releases the codec once it sees it.
	 */
	protected boolean isStop = false;
	/**
	 * Set when decodeLoop begins and cleared only by a codec error, so isReady turns true only
	 * once decoding has started.
	 */
	protected boolean isRun = false;
	protected int mFrameRate = 15;

	private MediaCodec codec = null;

	private VideoBlockQueue blockQueue = null;

	private ByteBuffer[] inputBuffers = null;

	/**
	 * Private copy of the head data from the constructor or changeMediaCodec, which initCodec
	 * turns into csd-0. A null argument leaves the earlier copy in place.
	 */
	private byte[] csdData = null;

	int frameCount = 0;

	boolean hasNextStartCode = false;

	/**
	 * Same path that ISurfaceView reads in getHeadData, so parameter sets saved here can be read
	 * back there.
	 */
	private String csdFilePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/HeadData/csdM301.data";

	/**
	 * Scan positions for the start-code splitting in decodeLoop, reset at the start of each
	 * buffer.
	 */
	int frameLength = 0, nalStart = 0, nalEnd = 0, startZeroFlag = 0,
			endZeroFlag = 0;

	private void updateVideoSize(MediaFormat newFormat) {
		width = newFormat.getInteger(MediaFormat.KEY_WIDTH);
		height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
		Log.i("DecoderThread", "Video format is  change. "
				+ newFormat.getString(MediaFormat.KEY_MIME) + ", " + width
				+ "x" + height);
	}

	private boolean checkSupport() {
		return initCodec(null);
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean isReady() {
		return (isRun && !isStop);
	}

	/**
	 * Stores the type before checking, so a later run also uses it. The check runs initCodec with
	 * no surface.
	 */
	public boolean isSupport(String mime) {
		setMIME(mime);
		return checkSupport();
	}

	public void changeMediaCodec(String mime, byte[] headData) {
		// Does nothing until a codec exists. Otherwise it replaces the codec with one for the new
		// type on the same surface, and initCodec rebuilds csd-0 from csdData.
		if (codec != null) {
			codec.stop();
			codec.release();
			MIME_TYPE = mime;
			if (headData != null) {
				csdData = new byte[headData.length];
				System.arraycopy(headData, 0, csdData, 0, headData.length);
			}
			initCodec(mSurface);
		}
	}

	@SuppressLint("NewApi")
	public void onFrame(byte[] buf, int offset, int length) {
		// Waits with no time limit (-1) for a free input buffer and queues the bytes with time 0
		// and no flags. It then drains every ready output without waiting and renders each one to
		// the surface.
		try {
			// Get input buffer index
			int inputBufIndex = codec.dequeueInputBuffer(-1);
			if (inputBufIndex >= 0) {
				ByteBuffer tmpinputBuffer = null;
				// Below API 21 the buffer array is fetched once and cached; from 21 on, each
				// buffer is fetched by index.
				if (Build.VERSION.SDK_INT < 21) {
					if (inputBuffers == null)
						inputBuffers = codec.getInputBuffers();
					tmpinputBuffer = inputBuffers[inputBufIndex];
				} else
					tmpinputBuffer = codec.getInputBuffer(inputBufIndex);
				// clear resets position and limit so the put starts at 0. A length beyond the
				// buffer's capacity makes put throw, which the catch below turns into a stop.
				tmpinputBuffer.clear();
				tmpinputBuffer.put(buf, offset, length);
				codec.queueInputBuffer(inputBufIndex, 0, length, 0, 0);
				frameCount++;
			}

			MediaCodec.BufferInfo bufferinfo = new MediaCodec.BufferInfo();
			int outputBufferIndex = codec.dequeueOutputBuffer(bufferinfo, 0);
			while (outputBufferIndex >= 0) {
				// 显示图像
				codec.releaseOutputBuffer(outputBufferIndex, true);
				outputBufferIndex = codec.dequeueOutputBuffer(bufferinfo, 0);
			}

			// The drain loop ends on the first negative index. Only when that value is the
			// format-changed code are the new width and height read, and ISurfaceView copies them
			// after each buffer.
			if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				Log.i("DecoderThread", "outputBufIndex == -2");
				MediaFormat outFormat = codec.getOutputFormat();
				updateVideoSize(outFormat);
			}

		} catch (Exception e) {
			// Any failure stops decoding for good: decodeLoop exits on isStop, and isReady then
			// reports false, which ISurfaceView.isFail reads as a failure.
			Log.i("DecoderThread", "medicacodec catch error");
			e.printStackTrace();
			isStop = true;
			isRun = false;
		}
	}

	public void onStart() {
		start();
	}

	public void onStop() {
		Log.i("DecoderThread", "decode onStop:");
		isStop = true;
	}

	public void putBuffer(byte[] buf) {
		putQueue(buf);
	}

	protected void putQueue(byte[] buf) {
		if (blockQueue != null)
			blockQueue.Offer(buf);
	}

	@Override
	public void run() {
		// decodeLoop runs only if initCodec succeeds. Otherwise the thread ends at once, isRun
		// stays false and no queue is made, so putBuffer drops everything.
		if (initCodec(mSurface))
			decodeLoop();
	}

	public void setMIME(String MIME) {
		Log.i("DecoderThread", "setMIME:" + MIME);
		MIME_TYPE = MIME;
	}

	public void setmFrameRate(int frameRate) {
		mFrameRate = frameRate;
	}

	@SuppressLint("NewApi")
    private void decodeLoop() {
        isRun = true;
        Log.i("DecoderThread", "start decoderH265");
        if (blockQueue == null)
            blockQueue = new VideoBlockQueue();
        blockQueue.Clear();
        // Start the loop that decodes data from the queue
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] srcBuf;
        while (!isStop) {
            // An empty queue is checked again at once, without sleeping. Poll may still return
            // null or an empty array, and those are skipped too.
            if (blockQueue.Size() == 0) {
                continue;
            }
            srcBuf = blockQueue.Poll();
            if (srcBuf == null || srcBuf.length == 0) {
                continue;
            }
            frameLength = srcBuf.length;
            if (frameLength > 0) {
                // AVC buffers go to the codec whole, one input buffer each.
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(MIME_TYPE)) {
                    onFrame(srcBuf, 0, frameLength);
                } else {
                    // Split the buffer into NAL units at the start codes
                    int startIndex = 0;
                    nalStart = 0;
                    nalEnd = 0;
                    startZeroFlag = 0;
                    endZeroFlag = 0;
                    nalStart = 0;
                    // Each pass scans from nalStart + 3 for the next 00 00 01 and sends the bytes
                    // from nalStart up to it. Either end moves back one byte when a zero comes
                    // before it, so a four-byte start code stays with the unit it opens. Example:
                    // start codes 00 00 00 01 at 0 and at 25 match at 26, nalEnd becomes 25, and
                    // bytes 0 to 24 are sent.
                    while (nalStart < (frameLength - 4))
                    {
                        hasNextStartCode = false;
                        startZeroFlag = 0;
                        endZeroFlag = 0;
                        // A start code followed by a 0x02 byte stops the splitting. The rest of
                        // the buffer, from startIndex (the end of the last unit sent), goes out as
                        // one piece below.
                        if ((srcBuf[nalStart] == (byte) 0x00)
                                && (srcBuf[nalStart + 1] == (byte) 0x00)
                                && (srcBuf[nalStart + 2] == (byte) 1)
                                && (srcBuf[nalStart + 3] == (byte) 0x02)) {
                            break;
                        }
                        if ((srcBuf[nalStart] == (byte) 0x00)
                                && (srcBuf[nalStart + 1] == (byte) 0x00)
                                && (srcBuf[nalStart + 2] == (byte) 1)) {
                            nalEnd = nalStart;
                            if (nalStart > 0
                                    && (srcBuf[nalStart - 1] == (byte) 0))
                                startZeroFlag = 1;
                        }
                        nalEnd = nalStart + 3;
                        while (nalEnd < frameLength - 4)
                        {
                            if ((srcBuf[nalEnd] == (byte) 0x00)
                                    && (srcBuf[nalEnd + 1] == (byte) 0x00)
                                    && (srcBuf[nalEnd + 2] == (byte) 1)) {
                                hasNextStartCode = true;
                                if (srcBuf[nalEnd - 1] == (byte) 0)
                                    endZeroFlag = 1;
                                break;
                            }
                            nalEnd++;
                        }
                        if (hasNextStartCode) {
                            if (startZeroFlag == 1)
                                nalStart = nalStart - 1;
                            if (endZeroFlag == 1)
                                nalEnd = nalEnd - 1;
                            onFrame(srcBuf, nalStart, nalEnd - nalStart);
                            startIndex = nalEnd;
                            // Steps back one so that the nalStart++ below lands exactly on the
                            // start code of the next unit.
                            nalStart = nalEnd - 1;
                        } else {
                            // When no start code follows, nalStart is below 84 and nothing has
                            // been split off yet, nalStart moves on by one and the search repeats.
                            // If the loop then ends without a break, startIndex is still 0 and the
                            // whole buffer goes out at once.
                            if (startZeroFlag == 1)
                                nalStart = nalStart - 1;
                            // With no further start code, the remainder from nalStart onward is
                            // sent as one piece once a unit has been split off before it, or once
                            // nalStart has reached 84 or more.
                            if (nalStart >= 84 || startIndex > 0) {
                                startIndex = nalStart;
                                break;
                            }
                        }
                        nalStart++;
                    }
                    // Sends the tail after the last unit split off, or the whole buffer when
                    // nothing was split.
                    onFrame(srcBuf, startIndex, frameLength - startIndex);
                }
            }
        }
        Log.i("DecoderThread", "stop decode thread2");
        // Dropping the queue makes later putBuffer calls do nothing. Errors from stop are
        // swallowed, but release always runs.
        blockQueue.Clear();
        blockQueue = null;
        try {
            codec.stop();
        } catch (Exception e) {
        } finally {
            codec.release();
        }
        Log.i("video", "stop decode");

    }

	/**
	 * Create a new DecoderThread instance.
	 *
	 */
	public DecoderThread(Surface surface, String MIME, byte[] headData) {
		mSurface = surface;
		MIME_TYPE = MIME;

		// Copies the head data, so later changes to the caller's array do not reach csd-0.
		if (headData != null) {
			csdData = new byte[headData.length];
			System.arraycopy(headData, 0, csdData, 0, headData.length);
		}
		Log.i("DecoderThread", "new DecoderThread3:" + MIME_TYPE);
	}

	/**
	 * Leaves the surface and head data null and the type at AVC. ISurfaceView.isSupport uses such
	 * an instance only to probe a type.
	 */
	public DecoderThread() {
	}

	/**
	 * Init the decoder and output surface.
	 *
	 */
	@SuppressLint("NewApi")
    private boolean initCodec(Surface surface) {
        // Create the decoder and configure frame size, orientation etc.
        Log.i("DecoderThread", "initCodec.." + MIME_TYPE);
        // Below API 21 no codec is ever set up, so run does not decode and isSupport reports
        // false.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        // The 640x360 size only seeds the format. The real size comes from the output format
        // change seen in onFrame.
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, 640, 360);
        boolean match = false;
        // 检索出解码器,进行解码
        int mcc = MediaCodecList.getCodecCount();
        for (int i = 0; i < mcc; i++) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
            String cName = mci.getName();
            String[] type = mci.getSupportedTypes();
            for (int m = 0; m < type.length; m++) {
                // A codec counts when it lists the type and its name is empty or lacks the prefix
                // checked here. For types other than AVC, it must also support heights of at least
                // 1920. The search only decides whether such a codec exists; createDecoderByType
                // below picks a decoder by type, not by the matched name.
                if (MIME_TYPE.equalsIgnoreCase(type[m])
                        && (TextUtils.isEmpty(cName) || !(cName.toLowerCase()
                        .startsWith("omx.google")))) {
                    if (!MIME_TYPE.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        VideoCapabilities videoCaps = mci
                                .getCapabilitiesForType(MIME_TYPE)
                                .getVideoCapabilities();
                        int h = videoCaps.getSupportedHeights().getUpper();
                        Log.i("DecoderThread", "upper..." + h);
                        if (h < 1920) {
                            Log.i("DecoderThread", "upper return false");
                            continue;
                        }
                    }
                    match = true;
                    break;
                }
            }
        }
        Log.i("DecoderThread", "mime res=" + match);
        if (!match)
            return false;
        try {
            codec = MediaCodec.createDecoderByType(MIME_TYPE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            if (csdData != null) {
                byte[] csd0 = null;
                // Head data under 300 bytes is used as csd-0 as it is. Longer data is cut down to
                // the parameter sets by extractCsd.
                if (csdData.length < 300) {
                    csd0 = csdData;
                } else {
                    csd0 = extractCsd(csdData, 0, csdData.length);
                }
                if (csd0 == null) {
                    Log.i("DecoderThread", "csd0 null");
                    IOException e1 = null;
                    try {
                        throw new IOException("parse vps sps pps error...");
                    } catch (IOException e) {
                        e1 = e;
                        e1.printStackTrace();
                    }
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(csd0.length);
                byteBuffer.put(csd0);
                // clear rewinds the position to 0 after the put, so the codec reads csd-0 from its
                // first byte.
                byteBuffer.clear();
                format.setByteBuffer("csd-0", byteBuffer);
            }
            codec.configure(format, surface, null, 0);
            // With no surface, as in the support probe, the codec is only configured to test the
            // format and is then released. The method still returns true.
            if (surface == null)
                codec.release();
            else
                codec.start();
            Log.i("DecoderThread", "init return true");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DecoderThread", "init fail.." + e.toString());
            // On failure the partly built codec is released and false is returned, so run never
            // enters decodeLoop.
            if (codec != null)
                codec.release();
            return false;
        }
    }

	/**
	 * Extracts the VPS, SPS and PPS units that precede the first IDR unit.
	 */
	private byte[] extractCsd(byte[] input, int offSet, final int bufLength) {
		// Each search looks for 00 00 01 followed by a header byte whose type bits, (byte >> 1) &
		// 0x3F, equal 32, 33 and then 34, each search starting 3 bytes after the previous find. A
		// zero just before a match moves the index back one, so a four-byte start code is kept.
		int index1 = -1, index2 = -1, index3 = -1, index4 = -1;
		if (index1 == -1) {
			for (int i = 0; i < bufLength - 4; i++) {
				if ((input[i] == (byte) 0x00)
						&& (input[i + 1] == (byte) 0x00)
						&& (1 == input[i + 2])
						&& (((input[i + 3] >> 1) & 0x3F) == 32)) {
					index1 = i;
					if (index1 > 0 && (input[index1 - 1] == (byte) 0))
						index1--;
					break;
				}
			}
		}
		if (index2 == -1) {
			for (int i = index1 + 3; i < bufLength - 4; i++) {
				if ((input[i] == (byte) 0x00)
						&& (input[i + 1] == (byte) 0x00)
						&& (1 == input[i + 2])
						&& (((input[i + 3] >> 1) & 0x3F) == 33)) {
					index2 = i;
					if (index2 > 0 && (input[index2 - 1] == (byte) 0))
						index2--;
					break;
				}
			}
		}
		if (index3 == -1) {
			for (int i = index2 + 3; i < bufLength - 4; i++) {
				if ((input[i] == (byte) 0x00)
						&& (input[i + 1] == (byte) 0x00)
						&& (1 == input[i + 2])
						&& (((input[i + 3] >> 1) & 0x3F) == 34)) {
					index3 = i;
					if (index3 > 0 && (input[index3 - 1] == (byte) 0))
						index3--;
					break;
				}
			}
		}
		if (index1 == -1 || index2 == -1 || index3 == -1)
			return null;

		// Only the start code right after the PPS is considered
		for (int i = index3 + 3; i < bufLength - 4; i++) {
			if ((input[i] == (byte) 0x00) && (input[i + 1] == (byte) 0x00)
					&& (1 == input[i + 2])) {
				// index4 is set only if that unit's type is 19. Any other type leaves it at -1,
				// and the method returns null.
				if (((input[i + 3] >> 1) & 0x3F) == 19) {
					index4 = i;
					if (index4 > 0 && (input[index4 - 1] == (byte) 0))
						index4--;
				}
				break;
			}
		}

		if (index4 == -1 || index4 < index1)
			return null;

		// Example: a VPS start code at 0, an SPS at 30, a PPS at 70 and a type-19 start code at 80
		// give an 80-byte csd-0, running from the VPS up to but not including the type-19 start
		// code.
		byte[] csd0 = new byte[index4 - index1];
		System.arraycopy(input, index1, csd0, 0, csd0.length);
		saveCsdToFile(csd0);
		return csd0;
	}

	/**
	 * Replaces any earlier file. An existing file is deleted and RandomAccessFile creates it
	 * again, so the seek lands at 0 and the file holds csd-0 plus one newline byte. mkdir creates
	 * only the last directory level, and all errors are printed and swallowed.
	 */
	private void saveCsdToFile(byte[] csd0) {
		RandomAccessFile csdFile = null;
		try {
			File file = new File(csdFilePath);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdir();
			}
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
			}
			csdFile = new RandomAccessFile(file, "rw");
			csdFile.seek(file.length());
			csdFile.write(csd0);
			csdFile.write("\n".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (csdFile != null) {
				try {
					csdFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
