package com.valrinia.scratch;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ScratchTest {
	@Test
	public void a() throws Exception {
		System.err.println("XX a start");
		Flow.login("pat@example.com", "1234");
		System.err.println("XX a done");
	}
	@Test
	public void b() throws Exception {
		System.err.println("XX b start");
		Flow.login("pat@example.com", "1234");
		System.err.println("XX b done");
	}
}
