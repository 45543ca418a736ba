/*
 * Four states an agent can deliberately choose, carried by DeliberateState.
 */
package com.obmelix.starface.callboard.component.model;

public enum AgentDeliberateState {
  UNAVAILABLE,
  AVAILABLE,
  POSTCALL,
  ONBREAK;
}
