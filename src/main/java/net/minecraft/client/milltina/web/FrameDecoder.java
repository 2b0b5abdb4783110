/*
 * Turns base64 JPEG screenshots carried in JSON messages into opaque ARGB pixel frames on three
 * daemon worker threads, and keeps only the newest for a single consumer. submit gives each job an
 * increasing ticket. Workers poll jobs and decode them in parallel, then publish waits under
 * turnLock until turn equals the job's ticket, so scroll motion and latest see frames in
 * submission order. take swaps latest out. Frames returned through recycle, or displaced from
 * latest, go to a bounded spare pool that pixels reuses when the size matches. stop clears queued
 * work and wakes waiting workers so their loops end.
 */
package net.minecraft.client.milltina.web;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Decodes JPEG frames on several threads and publishes them in the order
 * they were submitted, so scroll motion is measured between consecutive
 * frames.
 */
final class FrameDecoder {
	/**
	 * Number of workers the constructor starts, and so the most jobs that can decode at once.
	 */
	private static final int THREADS = 3;

	private static final class Job {
		final JsonObject params;
		final long ticket;
		/**
		 * Volatile because submit sets it on the caller's thread while a worker may be reading it.
		 */
		volatile boolean stale;

		Job(JsonObject params, long ticket) {
			this.params = params;
			this.ticket = ticket;
		}
	}

	private final WebBrowser browser;
	private final WebBrowser.Timing timing;

	private final LinkedBlockingQueue<Job> jobs = new LinkedBlockingQueue<Job>();
	/**
	 * Capacity 5; offer silently drops any frame beyond that, leaving it to the garbage collector.
	 */
	private final ArrayBlockingQueue<WebBrowser.Frame> spares = new ArrayBlockingQueue<WebBrowser.Frame>(5);
	/**
	 * Holds at most one undelivered frame; a newer publish replaces it and moves the older one to
	 * spares.
	 */
	private final AtomicReference<WebBrowser.Frame> latest = new AtomicReference<WebBrowser.Frame>();
	private final ScrollMotion motion = new ScrollMotion();

	private final Object turnLock = new Object();
	private volatile boolean running = true;
	/**
	 * Starts at 0 like turn, so the first submitted job is the first allowed to publish.
	 */
	private long nextTicket;
	/**
	 * Next ticket allowed to publish; read and changed only while holding turnLock.
	 */
	private long turn;

	FrameDecoder(WebBrowser browser, WebBrowser.Timing timing) {
		this.browser = browser;
		this.timing = timing;
		for (int i = 0; i < THREADS; i++) {
			Thread worker = new Thread(new Worker(), "Web browser decoder " + i);
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * Queues one frame for decoding and marks the oldest queued frame stale
	 * so it is skipped.
	 */
	void submit(JsonObject params) {
		// peek returns the queue head, the oldest waiting job. For example, with ticket 4 still
		// queued, submitting 5 marks 4 stale; the worker that polls 4 skips decoding it but still
		// publishes it.
		Job old = jobs.peek();
		if (old != null) {
			old.stale = true;
		}
		jobs.offer(new Job(params, nextTicket++));
	}

	WebBrowser.Frame take() {
		return latest.getAndSet(null);
	}

	void recycle(WebBrowser.Frame frame) {
		spares.offer(frame);
	}

	void stop() {
		running = false;
		jobs.clear();
		latest.set(null);
		synchronized (turnLock) {
			turnLock.notifyAll();
		}
	}

	private void publish(long ticket, byte[] pixels, WebBrowser.Frame frame) throws InterruptedException {
		synchronized (turnLock) {
			// Decoding is parallel, delivery is strictly in submission order.
			while (turn != ticket && running) {
				// The timed wait rechecks running at least every 100 ms, so stop ends the wait
				// even if no notify arrives.
				turnLock.wait(100L);
			}
			if (frame != null && running) {
				motion.measure(pixels, frame);
				WebBrowser.Frame old = latest.getAndSet(frame);
				if (old != null) {
					spares.offer(old);
				}
			}
			// The turn advances for stale, failed and stopped jobs too; otherwise every later
			// ticket would keep waiting.
			turn++;
			turnLock.notifyAll();
		}
	}

	private final class Worker implements Runnable {
		/**
		 * One reader per thread; an ImageReader is not thread-safe.
		 */
		private final ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
		private BufferedImage decoded;
		private int[] row;

		@Override
		public void run() {
			try {
				while (running) {
					// The timed poll lets the loop recheck running about once a second when no
					// jobs arrive.
					Job job = jobs.poll(1L, TimeUnit.SECONDS);
					if (job == null) {
						continue;
					}
					// A stale job still goes through publish with a null frame so its ticket's
					// turn is consumed.
					WebBrowser.Frame frame = job.stale ? null : decode(job.params);
					byte[] pixels = frame == null ? null
							: ((DataBufferByte) decoded.getRaster().getDataBuffer()).getData();
					publish(job.ticket, pixels, frame);
				}
			} catch (InterruptedException e) {
			}
		}

		private WebBrowser.Frame decode(JsonObject params) {
			long decodeStart = System.nanoTime();
			try {
				byte[] jpeg = Base64.getDecoder().decode(params.get("data").getAsString());
				WebBrowser.Frame frame = pixels(jpeg,
						Math.round(params.getAsJsonObject("metadata").get("scrollOffsetY").getAsFloat()));
				timing.decoded(System.nanoTime() - decodeStart);
				return frame;
			} catch (IOException | RuntimeException e) {
				// Any decode or JSON error is reported and yields null, which publish treats like
				// a stale job.
				browser.frameFailed(e.getMessage());
				return null;
			}
		}

		private WebBrowser.Frame pixels(byte[] jpeg, int offsetY) throws IOException {
			// The JPEG is read once from the start, so the reader seeks forward only and ignores
			// metadata.
			reader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(jpeg)), true, true);
			int w = reader.getWidth(0);
			int h = reader.getHeight(0);
			// decoded and row are reused across frames and reallocated only when the width or
			// height changes.
			if (decoded == null || decoded.getWidth() != w || decoded.getHeight() != h) {
				decoded = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
				row = new int[w];
			}
			ImageReadParam param = reader.getDefaultReadParam();
			// With a destination set, read fills decoded instead of allocating a new image.
			param.setDestination(decoded);
			reader.read(0, param);

			WebBrowser.Frame frame = spares.poll();
			// A spare is reused only if its size matches; otherwise a new frame is allocated and
			// the spare is dropped.
			if (frame == null || frame.width != w || frame.height != h) {
				frame = new WebBrowser.Frame(w, h);
			}
			byte[] src = ((DataBufferByte) decoded.getRaster().getDataBuffer()).getData();
			// clear resets the buffer position so the row puts start at the beginning.
			frame.pixels.clear();
			int s = 0;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// TYPE_3BYTE_BGR stores blue, green, red per pixel, so the bytes 0x10, 0x20,
					// 0x30 pack into 0xFF302010 with full alpha.
					row[x] = 0xFF000000 | ((src[s + 2] & 0xFF) << 16) | ((src[s + 1] & 0xFF) << 8) | (src[s] & 0xFF);
					s += 3;
				}
				frame.pixels.put(row);
			}
			frame.scrollY = offsetY;
			return frame;
		}
	}
}
