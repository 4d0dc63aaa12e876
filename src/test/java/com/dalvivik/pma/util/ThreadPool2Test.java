package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The SNMP poller's worker pool: a task that throws does not block the tasks queued after it. */
class ThreadPool2Test {

	@Test
	void taskAfterAFailingTaskStillRuns() throws Exception {
		ThreadPool2 pool = new ThreadPool2(1, 1, 1000);
		CountDownLatch ran = new CountDownLatch(1);
		try {
			pool.execute(() -> {
				throw new IllegalStateException("poll failed");
			});
			pool.execute(ran::countDown);
			assertTrue(ran.await(5, TimeUnit.SECONDS));
		} finally {
			pool.interruptAll();
		}
	}
}
