/*
 * Declares the single job the scheduler hands off: polling the database through a given
 * TurnitinService.
 */
package org.calrorix.turnitin.scheduler;

import org.calrorix.turnitin.service.TurnitinService;

public interface TurnitinWorker {
    
    public void pollDBToKeepConnectionAlive(TurnitinService turnitinService);
    
}
