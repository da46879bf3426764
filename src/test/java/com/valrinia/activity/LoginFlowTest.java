package com.valrinia.activity;

import static org.junit.Assert.assertEquals;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LoginFlowTest {

	@Test
	public void passengerLogsInByEmailAndReachesTheMap() {
		Flow.login("pat@example.com", "1234");
		assertEquals("1", Constants.USER_MODEL.getPersonId());
		assertEquals("0", Constants.USER_MODEL.getDriverId());
	}
}
