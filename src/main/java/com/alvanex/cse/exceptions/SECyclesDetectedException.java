package com.alvanex.cse.exceptions;

import java.util.List;

/**
 * Checked exception that hands the list of detected cycles to whoever catches it.
 */
public class SECyclesDetectedException extends Exception {
 //holds list of cycles
 List cycles_;
 
 public SECyclesDetectedException (List cycles) {
   // Keeps the caller's list itself, not a copy, so later changes to that list show here.
   cycles_ = cycles ;
 }

 /**
  * The detected cycles, one SETaskPair (predecessor, successor) for each link that closes one.
  */
 public List getCycles() {
   return cycles_;
 }

}
