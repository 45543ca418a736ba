/*
 * Holds an agent identifier, that agent's chosen AgentDeliberateState and a psk string as a
 * mutable bean. It can render itself as a JSON string through Jackson, which reads the values
 * through the getters.
 */
package com.obmelix.starface.callboard.component.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class DeliberateState {

  private String agent;

  private AgentDeliberateState deliberatestate;

  private String psk;


  public String getAgent() {
    return agent;
  }

  public void setAgent(String agent) {
    this.agent = agent;
  }

  public AgentDeliberateState getDeliberatestate() {
    return deliberatestate;
  }

  public void setDeliberatestate(AgentDeliberateState deliberatestate) {
    this.deliberatestate = deliberatestate;
  }

  public String getPsk() {
    return psk;
  }

  public void setPsk(String psk) {
    this.psk = psk;
  }

  /**
   * Builds a fresh ObjectMapper on each call and converts this bean to a tree before writing it
   * out. Turning off FAIL_ON_EMPTY_BEANS keeps the conversion from throwing when no properties are
   * found, and turning off WRITE_EMPTY_JSON_ARRAYS drops empty arrays from the output. Unset
   * fields are written as null, and the state is written by its enum name.
   */
  public String toJson() throws JsonProcessingException {
    ObjectMapper jsonMapper = new ObjectMapper();
    jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    jsonMapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false);
    JsonNode tree = jsonMapper.valueToTree(this);
    return jsonMapper.writeValueAsString(tree);
  }
}
