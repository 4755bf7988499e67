/*
 * Encodes I420 video frames and optional microphone audio into an MP4 file, using an H.264
 * MediaCodec encoder and an AAC MediaCodec encoder that both feed one MediaMuxer. Call
 * startEncoders first. encodeFrame then queues each frame on the caller's thread and drains
 * encoded video, and on the first frame it starts a capture thread that reads PCM, queues it into
 * the audio encoder and drains it. The muxer starts only after the video track is registered from
 * the encoder's output format, and also the audio track when audio is enabled; encoded samples
 * produced before that are released unwritten. finish sends end-of-stream, drains both encoders,
 * stops the muxer and returns a Result or null, while stopRecording discards the file.
 */
package camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

public final class GPXVideoRecorder {
   public final String outputPath;
   public final int width;
   public final int height;
   public final int frameRate;
   public final int bitRate;
   public final boolean includeAudio;
   public final boolean audioAvailable;
   /**
    * Guards muxer, muxerStarted and the track indices. These are shared between the thread
    * calling encodeFrame and the audio capture thread.
    */
   public final Object muxerLock;
   /**
    * Both codecs and the muxer are null before startEncoders and again after releaseAll, and each
    * method that uses them reads the field into a local and checks it for null first.
    */
   public MediaCodec videoCodec;
   public MediaCodec audioCodec;
   public MediaMuxer muxer;
   /**
    * Passed as the input size for every queued video frame, whichever way the frame was copied in.
    */
   public final int frameSize;
   /**
    * -1 until the matching encoder reports its output format and the track is added;
    * startMuxerIfReady tests these for being non-negative.
    */
   public int videoTrack;
   public int audioTrack;
   /**
    * Set only by startMuxerIfReady and cleared when the muxer is stopped; sample writes are
    * skipped while it is false.
    */
   public boolean muxerStarted;
   /**
    * Starts as includeAudio && audioAvailable and drops to false if the audio encoder or the
    * AudioRecord fails, which lets the muxer start with video alone.
    */
   public boolean audioEnabled;
   /**
    * Presentation time of the last video sample written to the muxer; it stamps the video
    * end-of-stream buffer and, divided by 1000, becomes the reported duration.
    */
   public long lastPtsUs;
   /**
    * -1 until the first frame arrives; later frames are stamped relative to it so that video
    * starts at 0.
    */
   public long firstFrameTimeUs;
   public Thread audioThread;
   public AudioRecord audioRecord;
   /**
    * Volatile because the capture thread polls it; finish and stopRecording clear it to end that
    * loop.
    */
   public volatile boolean recording;
   /**
    * Set by the drain loops when a buffer flagged end-of-stream comes out; finish polls them to
    * stop draining early.
    */
   public volatile boolean videoEos;
   public volatile boolean audioEos;
   public final MediaCodec.BufferInfo videoBufferInfo;
   public final MediaCodec.BufferInfo audioBufferInfo;
   /**
    * Counts frames queued to the encoder: the first one starts audio capture, and 0 at finish
    * means the file is deleted.
    */
   public int frameCount;
   public static final int SAMPLE_RATE = 44100;
   public static final String TAG = "GPXRecorder";
   public static final Companion Companion = new Companion();

   /**
    * Only stores settings and sets sentinels; no codec or file is touched until startEncoders. For
    * 1280x720, frameSize is 921,600 luma bytes plus 460,800 chroma bytes, 1,382,400 in all.
    */
   public GPXVideoRecorder(String outputPath, int width, int height, int frameRate, int bitRate, boolean includeAudio, boolean audioAvailable) {
      super();
      this.outputPath = outputPath;
      this.width = width;
      this.height = height;
      this.frameRate = frameRate;
      this.bitRate = bitRate;
      this.includeAudio = includeAudio;
      this.audioAvailable = audioAvailable;
      this.muxerLock = new Object();
      // size of one I420 frame
      this.frameSize = width * height * 3 / 2;
      this.videoTrack = -1;
      this.audioTrack = -1;
      this.firstFrameTimeUs = -1L;
      this.videoBufferInfo = new MediaCodec.BufferInfo();
      this.audioBufferInfo = new MediaCodec.BufferInfo();
   }

   /**
    * Returns true with recording set once the muxer and the video encoder are running; any failure
    * there releases whatever was created, deletes the output path and returns false. A failure of
    * the audio encoder only turns audio off, so recording continues as video only.
    */
   public final boolean startEncoders() {
      boolean started;
      try {
         // MediaMuxer opens the output file at this path, which is why later failures delete it.
         this.muxer = new MediaMuxer(this.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
         MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
         // The flexible YUV format lets encodeFrame get an Image for an input buffer and copy
         // planes by their reported strides.
         videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
         videoFormat.setInteger("bitrate", this.bitRate);
         videoFormat.setInteger("frame-rate", this.frameRate);
         // Requests a key frame about every 2 seconds.
         videoFormat.setInteger("i-frame-interval", 2);
         MediaCodec video = MediaCodec.createEncoderByType("video/avc");
         // Held at once, so releaseAll frees it if configure or start throws.
         this.videoCodec = video;
         video.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
         video.start();
         this.audioEnabled = this.includeAudio && this.audioAvailable;
         if (this.audioEnabled) {
            try {
               // Mono AAC-LC at 44.1 kHz and 64 kbit/s; each queued PCM chunk is at most 2048
               // bytes, well under the 16384-byte input limit.
               MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, 1);
               audioFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
               audioFormat.setInteger("bitrate", 64000);
               audioFormat.setInteger("max-input-size", 16384);
               MediaCodec audio = MediaCodec.createEncoderByType("audio/mp4a-latm");
               this.audioCodec = audio;
               audio.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
               audio.start();
            } catch (Throwable t) {
               Log.e("GPXRecorder", "音频编码器初始化失败，改为纯视频录制", t);
               this.audioEnabled = false;
               // releaseCodec ignores null, which covers the case where createEncoderByType threw
               // before audioCodec was set.
               this.releaseCodec(this.audioCodec);
               this.audioCodec = null;
            }
         }

         // Set only after every step succeeded; encodeFrame and finish do nothing until it is
         // true.
         this.recording = true;
         started = true;
      } catch (Throwable t) {
         Log.e("GPXRecorder", "录制初始化失败", t);
         this.releaseAll();
         this.deleteOutputFile();
         started = false;
      }

      return started;
   }

   /**
    * Starts at most one capture thread: nothing happens when audio is off, when a thread already
    * exists or when no audio codec exists. The codec is taken into a local so the thread keeps
    * using that instance.
    */
   public final void startAudioThread() {
      if (this.audioEnabled && this.audioThread == null) {
         MediaCodec codec = this.audioCodec;
         if (codec != null) {
            Thread t = new Thread(() -> audioCaptureLoop(this, codec), "gpupixel-audio");
            t.start();
            this.audioThread = t;
         }
      }
   }

   /**
    * Runs on the capture thread until recording turns false. It reads 1024-sample mono blocks,
    * turns them into little-endian PCM bytes and queues them with timestamps taken from the
    * running sample count. The AudioRecord is stopped and released in finally, and any error just
    * ends capture with a log entry.
    */
   public static final void audioCaptureLoop(GPXVideoRecorder recorder, MediaCodec codec) {
      AudioRecord audioRecord = null;

      try {
         int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
         // The buffer is twice the reported minimum and never below 8192 bytes.
         audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size * 2, 8192));
         if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e("GPXRecorder", "AudioRecord 初始化失败");
            // The recording goes on as video only, so the muxer no longer waits for audio.
            synchronized (recorder.muxerLock) {
               recorder.audioEnabled = false;
               // Because the lock is held, this can start the muxer at once if the video track is
               // already registered.
               recorder.startMuxerIfReady();
            }
            return;
         }

         // Exposed on the recorder while capturing, and cleared again in finally.
         recorder.audioRecord = audioRecord;
         audioRecord.startRecording();
         short[] pcm = new short[1024];
         // Two bytes per 16-bit sample, so a full block is 2048 bytes.
         byte[] bytes = new byte[pcm.length * 2];
         long totalSamples = 0L;

         // Reads that return 0 or a negative error code queue nothing, and the loop reads again.
         while (recorder.recording) {
            int i = 0;
            int read = audioRecord.read(pcm, 0, pcm.length);
            if (read > 0) {
               // little-endian 16-bit samples
               while (i < read) {
                  short sample = pcm[i];
                  bytes[i * 2] = (byte)(sample & 255);
                  // For example, a sample of 0x1234 becomes 0x34 then 0x12, and -2 (0xFFFE)
                  // becomes 0xFE then 0xFF.
                  bytes[i * 2 + 1] = (byte)(sample >> 8 & 255);
                  ++i;
               }

               // Timestamps come from the samples read, not from a clock: after 44,100 samples pts
               // is 1,000,000 µs, and one 1024-sample block adds 23,219 µs after integer division.
               long ptsUs = totalSamples * 1000000L / SAMPLE_RATE;
               recorder.queueAudioSamples(codec, bytes, read * 2, ptsUs);
               // Counted even when queueAudioSamples dropped the block, so later timestamps still
               // follow capture time.
               totalSamples += read;
            }
         }
      } catch (Throwable t) {
         Log.e("GPXRecorder", "音频采集失败", t);
      } finally {
         if (audioRecord != null) {
            try {
               audioRecord.stop();
            } catch (Throwable ignored) {
            }
         }

         if (audioRecord != null) {
            try {
               audioRecord.release();
            } catch (Throwable ignored) {
            }
         }

         recorder.audioRecord = null;
      }
   }

   /**
    * Copies one PCM chunk into a free encoder input buffer and then drains encoded output without
    * waiting. It proceeds while recording or when ptsUs is 0 or less, and otherwise drops the
    * chunk. A chunk is also dropped if no input buffer frees up within 10 ms; errors are logged,
    * not passed back to the capture loop.
    */
   public final void queueAudioSamples(MediaCodec codec, byte[] pcm, int size, long ptsUs) {
      boolean isRecording = this.recording;
      try {
         if (isRecording || ptsUs <= 0L) {
            int index = codec.dequeueInputBuffer(10000L);
            if (index >= 0) {
               ByteBuffer buffer = codec.getInputBuffer(index);
               if (buffer != null) {
                  buffer.clear();
                  buffer.put(pcm, 0, size);
                  codec.queueInputBuffer(index, 0, size, ptsUs, 0);
                  // A zero timeout takes only AAC frames that are ready now and hands them to the
                  // muxer on this thread.
                  this.drainAudioEncoder(0L);
               }
            }
         }
      } catch (Throwable t) {
         Log.e("GPXRecorder", "音频编码失败", t);
      }

   }

   /**
    * Called on the producer's thread for each frame; i420 must hold frameSize bytes laid out as
    * the Y, then U, then V planes. Frames are ignored when not recording or after release. If no
    * input buffer frees up within 10 ms the frame is dropped, but ready output is still drained.
    * Errors are logged, not thrown.
    */
   public final void encodeFrame(ByteBuffer i420, long timestampUs) {
      if (this.recording) {
         MediaCodec codec = this.videoCodec;
         if (codec != null) {
            try {
               // For example, a first frame at 5,000,000 µs and a later one at 5,033,333 µs are
               // queued at 0 and 33,333.
               if (this.firstFrameTimeUs < 0L) {
                  this.firstFrameTimeUs = timestampUs;
               }

               int index = codec.dequeueInputBuffer(10000L);
               if (index >= 0) {
                  // getInputImage gives planes with their own strides; when it returns null, the
                  // raw input buffer is filled with the packed I420 bytes instead.
                  Image image = codec.getInputImage(index);
                  if (image != null) {
                     this.copyImage(i420, image);
                  } else {
                     ByteBuffer buffer = codec.getInputBuffer(index);
                     if (buffer != null) {
                        buffer.clear();
                        buffer.put(i420);
                        buffer.position(0);
                     }
                  }

                  // buffer.put advances i420, so it is rewound to leave the caller's buffer at
                  // position 0; copyImage reads through duplicates and absolute gets and does not
                  // move it.
                  i420.rewind();
                  long pts = timestampUs - this.firstFrameTimeUs;
                  codec.queueInputBuffer(index, 0, this.frameSize, pts, 0);
                  ++this.frameCount;
                  // audio capture starts with the first video frame
                  if (this.frameCount == 1) {
                     this.startAudioThread();
                  }
               }

               // A zero timeout takes only encoded output that is ready now.
               this.drainVideoEncoder(0L);
            } catch (Throwable t) {
               Log.e("GPXRecorder", "视频帧编码失败", t);
            }
         }
      }

   }

   /**
    * Abandons the recording: it ends capture and releases the codecs and the muxer without sending
    * end-of-stream, then deletes the output file.
    */
   public final void stopRecording() {
      this.recording = false;
      this.joinAudioThread();
      this.releaseAll();
      this.deleteOutputFile();
   }

   /**
    * Returns null without touching the file if not recording. It also returns null, after deleting
    * the file, if stopping the muxer failed, if the muxer never started or if no frame was queued.
    * Otherwise the file is kept and the duration is the last written video pts in ms.
    */
   public final Result finish() {
      if (!this.recording) {
         return null;
      } else {
         this.recording = false;
         // Gives the capture loop up to 1.5 s to stop queueing PCM before the audio end-of-stream
         // buffer is sent.
         this.joinAudioThread();
         this.signalVideoEos();
         int drainIterations = 0;

         // Bounded at 60 drain calls, each of which can wait 20 ms on an empty dequeue, so finish
         // does not hang if the end-of-stream buffer never comes out.
         while (!this.videoEos && drainIterations < 60) {
            this.drainVideoEncoder(20000L);
            ++drainIterations;
         }

         this.signalAudioEos();

         // Audio gets at most 30 drain calls of 10 ms each, and none when audio was turned off.
         for (drainIterations = 0; this.audioEnabled && !this.audioEos && drainIterations < 30; ++drainIterations) {
            this.drainAudioEncoder(10000L);
         }

         // Read before stopping, since the block below clears muxerStarted.
         boolean wasStarted = this.muxerStarted;

         try {
            synchronized (this.muxerLock) {
               if (this.muxerStarted) {
                  MediaMuxer muxer = this.muxer;
                  if (muxer != null) {
                     muxer.stop();
                  }

                  this.muxerStarted = false;
               }
            }
         } catch (Throwable t) {
            Log.e("GPXRecorder", "封装 MP4 失败", t);
            this.releaseAll();
            this.deleteOutputFile();
            return null;
         }

         // muxerStarted is already false here, so releaseAll only releases the codecs and the
         // muxer.
         this.releaseAll();
         if (!wasStarted || this.frameCount == 0) {
            this.deleteOutputFile();
            return null;
         } else {
            // For example, a last written pts of 3,500,000 µs gives a durationMs of 3500.
            return new Result(this.outputPath, this.lastPtsUs / 1000L, this.width, this.height);
         }
      }
   }

   /**
    * Pulls every ready video output buffer, waiting up to timeoutUs on each dequeue. It returns
    * when none is ready, after the end-of-stream buffer, or if the muxer is gone when the format
    * arrives; other negative info codes just loop again. The track is added once, on the first
    * format change, and samples reach the muxer only after it has started.
    */
   public final void drainVideoEncoder(long timeoutUs) {
      MediaCodec codec = this.videoCodec;
      if (codec != null) {
         while (true) {
            int index = codec.dequeueOutputBuffer(this.videoBufferInfo, timeoutUs);
            // no output available yet
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
               return;
            }

            // output format known: register the track
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
               synchronized (this.muxerLock) {
                  MediaMuxer muxer = this.muxer;
                  if (muxer == null) {
                     return;
                  }

                  if (this.videoTrack < 0) {
                     this.videoTrack = muxer.addTrack(codec.getOutputFormat());
                     this.startMuxerIfReady();
                  }
               }
            } else if (index >= 0) {
               ByteBuffer buffer = codec.getOutputBuffer(index);
               if (buffer != null) {
                  // skip empty buffers and codec config data
                  if (this.videoBufferInfo.size > 0 && (this.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                     buffer.position(this.videoBufferInfo.offset);
                     buffer.limit(this.videoBufferInfo.offset + this.videoBufferInfo.size);
                     synchronized (this.muxerLock) {
                        MediaMuxer muxer = this.muxer;
                        if (this.muxerStarted && muxer != null && this.videoTrack >= 0) {
                           muxer.writeSampleData(this.videoTrack, buffer, this.videoBufferInfo);
                           // Only samples actually written advance lastPtsUs, so the duration
                           // reflects what the file contains.
                           this.lastPtsUs = this.videoBufferInfo.presentationTimeUs;
                        }
                     }
                  }
               }

               // The buffer goes back to the codec whether or not it was written, and before the
               // end-of-stream check.
               codec.releaseOutputBuffer(index, false);
               if ((this.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                  this.videoEos = true;
                  return;
               }
            }
         }
      }
   }

   /**
    * Same loop as drainVideoEncoder, but for the AAC encoder and without recording timestamps. It
    * runs on the capture thread while recording and on the caller of finish afterwards, with muxer
    * access serialized by muxerLock.
    */
   public final void drainAudioEncoder(long timeoutUs) {
      MediaCodec codec = this.audioCodec;
      if (codec != null) {
         while (true) {
            int index = codec.dequeueOutputBuffer(this.audioBufferInfo, timeoutUs);
            // no output available yet
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
               return;
            }

            // output format known: register the track
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
               synchronized (this.muxerLock) {
                  MediaMuxer muxer = this.muxer;
                  if (muxer == null) {
                     return;
                  }

                  if (this.audioTrack < 0) {
                     this.audioTrack = muxer.addTrack(codec.getOutputFormat());
                     this.startMuxerIfReady();
                  }
               }
            } else if (index >= 0) {
               ByteBuffer buffer = codec.getOutputBuffer(index);
               if (buffer != null) {
                  // skip empty buffers and codec config data
                  if (this.audioBufferInfo.size > 0 && (this.audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                     buffer.position(this.audioBufferInfo.offset);
                     buffer.limit(this.audioBufferInfo.offset + this.audioBufferInfo.size);
                     synchronized (this.muxerLock) {
                        MediaMuxer muxer = this.muxer;
                        if (this.muxerStarted && muxer != null && this.audioTrack >= 0) {
                           muxer.writeSampleData(this.audioTrack, buffer, this.audioBufferInfo);
                        }
                     }
                  }
               }

               codec.releaseOutputBuffer(index, false);
               if ((this.audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                  this.audioEos = true;
                  return;
               }
            }
         }
      }
   }

   /**
    * Queues an empty input buffer flagged end-of-stream and stamped with the last written video
    * pts; if no input buffer frees up within 50 ms nothing is sent, and finish's drain loop runs
    * out its 60 tries.
    */
   public final void signalVideoEos() {
      MediaCodec codec = this.videoCodec;
      if (codec != null) {
         try {
            int index = codec.dequeueInputBuffer(50000L);
            if (index >= 0) {
               codec.queueInputBuffer(index, 0, 0, this.lastPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
         } catch (Throwable t) {
            Log.e("GPXRecorder", "发送视频结束信号失败", t);
         }
      }

   }

   /**
    * Does the same for audio, with a 30 ms wait and a pts of 0, and does nothing when audio is
    * off.
    */
   public final void signalAudioEos() {
      if (this.audioEnabled) {
         MediaCodec codec = this.audioCodec;
         if (codec != null) {
            try {
               int index = codec.dequeueInputBuffer(30000L);
               if (index >= 0) {
                  codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
               }
            } catch (Throwable t) {
               Log.e("GPXRecorder", "发送音频结束信号失败", t);
            }
         }
      }

   }

   /**
    * Every caller shown holds muxerLock. MediaMuxer accepts tracks only before start, so this
    * waits for the video track and for the audio track unless audio is off. A failed start is
    * logged and leaves muxerStarted false, so later samples are dropped and finish returns null.
    */
   public final void startMuxerIfReady() {
      if (!this.muxerStarted) {
         MediaMuxer muxer = this.muxer;
         if (muxer != null) {
            if (this.videoTrack >= 0 && (this.audioTrack >= 0 || !this.audioEnabled)) {
               try {
                  muxer.start();
                  this.muxerStarted = true;
               } catch (Throwable t) {
                  Log.e("GPXRecorder", "MediaMuxer 启动失败", t);
               }
            }

         }
      }
   }

   /**
    * Waits at most 1.5 s, ignores interruption and clears the field even if the thread is still
    * running.
    */
   public final void joinAudioThread() {
      Thread t = this.audioThread;
      if (t != null) {
         try {
            t.join(1500L);
         } catch (InterruptedException ignored) {
         }

         this.audioThread = null;
      }
   }

   /**
    * Releases the codecs first, then stops and releases the muxer under the lock; every stop and
    * release error is swallowed, and each field is nulled, so repeated calls do nothing further.
    */
   public final void releaseAll() {
      this.releaseCodec(this.videoCodec);
      this.videoCodec = null;
      this.releaseCodec(this.audioCodec);
      this.audioCodec = null;
      synchronized (this.muxerLock) {
         try {
            if (this.muxerStarted) {
               MediaMuxer muxer = this.muxer;
               if (muxer != null) {
                  muxer.stop();
               }
            }
         } catch (Throwable ignored) {
         }

         this.muxerStarted = false;

         try {
            MediaMuxer muxer = this.muxer;
            if (muxer != null) {
               muxer.release();
            }
         } catch (Throwable ignored) {
         }

         this.muxer = null;
      }
   }

   /**
    * stop and release are tried separately, so a failed stop still leads to release.
    */
   public final void releaseCodec(MediaCodec codec) {
      if (codec != null) {
         try {
            codec.stop();
         } catch (Throwable ignored) {
         }

         try {
            codec.release();
         } catch (Throwable ignored) {
         }
      }

   }

   /**
    * Copies an I420 frame into the encoder's Image plane by plane, taking planes 1 and 2 as U and
    * V. For 640x480, Y starts at 0 with 307,200 bytes, U at 307,200 and V at 384,000, each 76,800
    * bytes.
    */
   public final void copyImage(ByteBuffer i420, Image image) {
      Image.Plane[] planes = image.getPlanes();
      int ySize = this.width * this.height;
      int uvWidth = this.width / 2;
      int uvHeight = this.height / 2;
      int uvSize = uvWidth * uvHeight;
      Image.Plane yPlane = planes[0];
      this.copyPlane(i420, 0, this.width, this.width, this.height, yPlane);
      Image.Plane uPlane = planes[1];
      this.copyPlane(i420, ySize, uvWidth, uvWidth, uvHeight, uPlane);
      Image.Plane vPlane = planes[2];
      this.copyPlane(i420, ySize + uvSize, uvWidth, uvWidth, uvHeight, vPlane);
   }

   /**
    * Writes a copyWidth by copyHeight block from i420, starting at offset with srcRowStride bytes
    * between source rows, into the plane at its own row and pixel strides. Reads go through
    * duplicates or absolute gets, so i420's position and limit stay unchanged.
    */
   public final void copyPlane(ByteBuffer i420, int offset, int srcRowStride, int copyWidth, int copyHeight, Image.Plane plane) {
      ByteBuffer dstBuffer = plane.getBuffer();
      int rowStride = plane.getRowStride();
      int pixelStride = plane.getPixelStride();
      int row;
      ByteBuffer src;
      if (pixelStride == 1 && rowStride == copyWidth) {
         // tightly packed: copy the whole plane at once
         src = i420.duplicate();
         src.position(offset);
         src.limit(offset + copyWidth * copyHeight);
         dstBuffer.position(0);
         dstBuffer.put(src);
      } else if (pixelStride == 1) {
         row = 0;

         while (true) {
            if (row >= copyHeight) {
               return;
            }

            src = i420.duplicate();
            src.position(offset + row * srcRowStride);
            src.limit(offset + row * srcRowStride + copyWidth);
            dstBuffer.position(row * rowStride);
            dstBuffer.put(src);
            ++row;
         }
      } else {
         // interleaved destination: copy byte by byte
         for (row = 0; row < copyHeight; ++row) {
            int srcBase = offset + row * srcRowStride;
            int dstBase = row * rowStride;

            for (int col = 0; col < copyWidth; ++col) {
               // With pixelStride 2, column 3 lands at dstBase + 6, and the bytes in between are
               // not written.
               dstBuffer.put(dstBase + col * pixelStride, i420.get(srcBase + col));
            }
         }

      }
   }

   /**
    * Both errors and the result of delete are ignored.
    */
   public final void deleteOutputFile() {
      try {
         (new File(this.outputPath)).delete();
      } catch (Throwable ignored) {
      }

   }

   /**
    * Holds the outcome of a successful finish: file path, duration in ms and frame size.
    */
   public static final class Result {
      public final String path;
      public final long durationMs;
      public final int width;
      public final int height;

      public Result(String path, long durationMs, int width, int height) {
         super();
         this.path = path;
         this.durationMs = durationMs;
         this.width = width;
         this.height = height;
      }

      public final String getPath() {
         return this.path;
      }

      public final long getDurationMs() {
         return this.durationMs;
      }

      public final int getWidth() {
         return this.width;
      }

      public final int getHeight() {
         return this.height;
      }

      public final String component1() {
         return this.path;
      }

      public final long component2() {
         return this.durationMs;
      }

      public final int component3() {
         return this.width;
      }

      public final int component4() {
         return this.height;
      }

      public final Result copy(String path, long durationMs, int width, int height) {
         return new Result(path, durationMs, width, height);
      }

      /**
       * Each argument whose bit is set in mask is replaced from result: 1 path, 2 durationMs, 4
       * width, 8 height. Mask 6 keeps the old duration and width and takes path and height from
       * the arguments; marker is not read.
       */
      public static Result copy$default(Result result, String path, long durationMs, int width, int height, int mask, Object marker) {
         if ((mask & 1) != 0) {
            path = result.path;
         }

         if ((mask & 2) != 0) {
            durationMs = result.durationMs;
         }

         if ((mask & 4) != 0) {
            width = result.width;
         }

         if ((mask & 8) != 0) {
            height = result.height;
         }

         return result.copy(path, durationMs, width, height);
      }

      @Override
      public String toString() {
         return "Result(path=" + this.path + ", durationMs=" + this.durationMs + ", width=" + this.width + ", height=" + this.height + ")";
      }

      @Override
      public int hashCode() {
         int result = this.path.hashCode();
         int durationHash = Long.hashCode(this.durationMs);
         result = (result * 31 + durationHash) * 31 + Integer.hashCode(this.width);
         result = result * 31 + Integer.hashCode(this.height);
         return result;
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         } else if (!(obj instanceof Result)) {
            return false;
         } else {
            Result other = (Result)obj;
            if (!this.path.equals(other.path)) {
               return false;
            } else if (this.durationMs != other.durationMs) {
               return false;
            } else if (this.width != other.width) {
               return false;
            } else {
               return this.height == other.height;
            }
         }
      }
   }

   /**
    * Has no members; the static Companion field holds its one instance.
    */
   public static final class Companion {
      public Companion() {
      }
   }
}
