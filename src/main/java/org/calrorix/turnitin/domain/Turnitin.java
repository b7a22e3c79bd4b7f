package org.calrorix.turnitin.domain;

//Marker interface for Turnitin domain objects such as Assignment
public interface Turnitin {
  

}
