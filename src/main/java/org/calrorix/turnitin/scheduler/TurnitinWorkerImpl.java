/*
 * Registered as the asyncScheduler bean, it forwards each poll call unchanged to the passed
 * service, and @Async lets Spring run the call on another thread.
 */
package org.calrorix.turnitin.scheduler;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.calrorix.turnitin.service.TurnitinService;

@Component("asyncScheduler")
public class TurnitinWorkerImpl implements TurnitinWorker {

    @Override
    @Async
    public void pollDBToKeepConnectionAlive(TurnitinService turnitinService){
        turnitinService.pollDBToKeepConnectionAlive();
    }
    
}
