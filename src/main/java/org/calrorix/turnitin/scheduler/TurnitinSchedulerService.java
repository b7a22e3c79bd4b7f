/*
 * Once a minute, a Spring scheduled method hands the injected TurnitinService to the worker bean
 * named asyncScheduler, and that worker's method does the database poll.
 */
package org.calrorix.turnitin.scheduler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.calrorix.turnitin.service.TurnitinService;

@Service
public class TurnitinSchedulerService {
    @Autowired
    @Qualifier("asyncScheduler")
	private TurnitinWorker worker;
    @Autowired
    TurnitinService turnitinService;
	
 	/**
 	 * Cron fields select second 0 of every minute, so one call is made per minute.
 	 */
 	@Scheduled(cron="0 */1 * * * ?")
	public void doSchedule() {
 		worker.pollDBToKeepConnectionAlive(turnitinService);
		
	}

}
