/*
 * Runs the library end to end. It starts a Spring context over com.mitevan and passes two device
 * JSON strings to the deviceService bean. It then queries, counts, updates and removes by sample
 * through the coreService bean, printing each result.
 */
package com.mitevan.example;

import com.mitevan.core.mvc.service.CoreService;
import com.mitevan.core.service.BusinessService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Starts the library, hands the business service two JSON items and works on them through coreService. */
public class Example {

    public static void main(String[] args) throws Exception {
        // Scanning com.mitevan picks up the library beans together with this package's service and
        // entity, and try-with-resources closes the context at the end.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.mitevan")) {
            BusinessService service = context.getBean("deviceService", BusinessService.class);
            CoreService coreService = context.getBean("coreService", CoreService.class);

            List<Object> content = new ArrayList<>();
            // The JSON keys match Device's property names, and both devices share building 1.
            service.handle("{\"deviceId\":\"d-1\",\"buildingId\":1,\"name\":\"pump\"}", content);
            service.handle("{\"deviceId\":\"d-2\",\"buildingId\":1,\"name\":\"fan\"}", content);
            System.out.println("handled: " + content);

            // Only buildingId is set, so the sample selects by building 1 alone.
            Device building = new Device();
            building.setBuildingId(1);
            System.out.println("query: " + coreService.query(building));
            System.out.println("count: " + coreService.count(building));

            // The first object picks the rows, here device d-1, and the set fields of the second,
            // here only name, are written to them.
            Device pump = new Device();
            pump.setDeviceId("d-1");
            Device renamed = new Device();
            renamed.setName("main pump");
            System.out.println("update: " + coreService.update(pump, renamed));
            System.out.println("after update: " + coreService.query(building));
            // This removes by the same building sample, so the count after it covers whatever
            // building 1 still holds.
            System.out.println("remove: " + coreService.remove(building));
            System.out.println("count: " + coreService.count(building));
        }
    }
}
