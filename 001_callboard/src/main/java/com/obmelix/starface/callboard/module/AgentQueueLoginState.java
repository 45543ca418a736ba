/*
 * Four login states of an agent in a queue, one of them an error state.
 */
package com.obmelix.starface.callboard.module;

public enum AgentQueueLoginState {
  ACTIVE,
  INACTIVE,
  DISABLED,
  ERROR
}
