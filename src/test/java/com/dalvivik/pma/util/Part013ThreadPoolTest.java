package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The worker pool: a job that throws does not keep the jobs queued after it from running. */
class Part013ThreadPoolTest {

	@Test
	void jobAfterAFailingJobStillRuns() throws Exception {
		ThreadPool pool = new ThreadPool(1, 1, 1000);
		CountDownLatch ran = new CountDownLatch(1);
		try {
			pool.add(() -> {
				throw new IllegalStateException("job failed");
			});
			pool.add(ran::countDown);
			assertTrue(ran.await(5, TimeUnit.SECONDS));
		} finally {
			pool.dispose();
		}
	}
}
