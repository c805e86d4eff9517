package com.mitevan.example;

import com.mitevan.core.service.BaseBusinessService;

import java.util.List;

import org.springframework.stereotype.Service;

/** Saves the device it is handed and adds what it then finds under that id to content. */
@Service("deviceService")
public class DeviceService extends BaseBusinessService<Device> {

    @Override
    @SuppressWarnings("unchecked")
    public void handle(Device device, List content) throws Exception {
        coreService.save(device);
        Device sample = new Device();
        sample.setDeviceId(device.getDeviceId());
        content.addAll(coreService.query(sample));
    }
}
