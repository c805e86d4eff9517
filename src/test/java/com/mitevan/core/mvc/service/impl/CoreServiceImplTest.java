/*
 * Gets beans from TestContext and checks two paths. A device saved through the core service must
 * come back from query and count when the sample holds only its building. The device business
 * service must read a JSON device into the caller's list, and it must throw on cut-off JSON.
 */
package com.mitevan.core.mvc.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.mitevan.core.TestContext;
import com.mitevan.core.mvc.service.CoreService;
import com.mitevan.core.service.BusinessService;
import com.mitevan.example.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CoreServiceImplTest {

    @Test
    public void saveThroughCoreServiceIsSeenByQueryAndCount() throws Exception {
        CoreService coreService = TestContext.bean("coreService", CoreService.class);
        Device device = new Device();
        device.setDeviceId("c-1");
        device.setBuildingId(11);
        assertEquals(1, coreService.save(device));

        // The sample sets only buildingId, so query and count match on building 11; the assertions
        // expect c-1 to be the only such device.
        Device sample = new Device();
        sample.setBuildingId(11);
        assertEquals("c-1", coreService.query(sample).get(0).getDeviceId());
        assertEquals(1, coreService.count(sample));
    }

    @Test
    public void businessServiceReadsTheJsonIntoItsDtoAndHandsOnTheContent() throws Exception {
        BusinessService service = TestContext.bean("deviceService", BusinessService.class);
        List<Object> content = new ArrayList<>();
        service.handle("{\"deviceId\":\"h-1\",\"buildingId\":12,\"name\":\"valve\"}", content);
        // The expected text is the Device's toString after the handler appends it.
        assertEquals("[Device{h-1, building 12, valve}]", content.toString());
        // The same list is reused, and only the thrown JsonProcessingException is checked.
        assertThrows(JsonProcessingException.class, () -> service.handle("{\"deviceId\":", content));
    }
}
