/*
 * Starface component that listens for group settings events and, for one configured group, posts
 * each member's logon or logoff as a JSON availability state to a configured URL. The group id,
 * post URL and pre-shared key must be set through setters, and init must supply the log, before
 * startupCondition lets the component start; startComponent then fetches the group and account
 * handlers. Each event setting is filtered by group id, mapped to a login id, logged and sent by
 * postState over a new HTTP client.
 */
package com.obmelix.starface.callboard.component;

import com.obmelix.starface.callboard.component.model.AgentDeliberateState;
import com.obmelix.starface.callboard.component.model.DeliberateState;

import de.starface.bo.GroupBusinessObject;
import de.starface.bo.events.NewGroupSettingsEvent;
import de.starface.core.component.StarfaceComponent;
import de.starface.core.component.StarfaceComponentProvider;
import de.starface.integration.uci.java.v30.types.GroupSetting;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.bushe.swing.event.annotation.EventSubscriber;
import org.springframework.web.client.RestTemplate;

public class GroupLoginWatcher extends StarfaceComponent {

  private Integer watchGroupId;
  private String postURI;
  private String psk;
  private GroupBusinessObject gbo;
  private PersonAndAccountHandler pah;
  private Log log;
  private RestTemplate rest;

  public void init(IRuntimeEnvironment context) {
    log = context.getLog();
  }

  public void setWatchGroupId(int _watchGroupId) {
    watchGroupId = _watchGroupId;
  }

  public void setPostURI(String _postURI) {
    postURI = _postURI;
  }

  public void setPsk(String _psk) {
    psk = _psk;
  }

  @EventSubscriber
  public void onNewGroupSettingsEvent(NewGroupSettingsEvent event) {
    Integer groupId;
    String loginId;
    for (GroupSetting setting : event.getGroupSettings()) {
      try {
        // Setting ids arrive as strings; a non-numeric id is logged and skipped so the other
        // settings in the same event are still handled.
        groupId = new Integer(setting.getId());
      } catch (NumberFormatException nfe) {
        log.error("Unable to parse group id", nfe);
        continue;
      }
      // Comparing with equals tests the numeric value, not Integer identity.
      if (!watchGroupId.equals(groupId)) {
        continue;
      }
      loginId = pah.getLoginIdByAccountId(event.getAccountId());

      if (setting.isLoggedOn()) {
        log.info("User " + loginId + " pushed funktion key to log in.");
      } else {
        log.info("User " + loginId + " pushed funktion key to log off.");
      }
      // A failed post is logged for that setting and the loop goes on.
      try {
        postState(loginId, setting.isLoggedOn());
      } catch (IOException e) {
        log.error("Could not post deliberatestate to callboard.", e);
      }
    }
  }

  private String postState(String loginId, boolean loggedOn) throws IOException {
    DeliberateState state = new DeliberateState();
    state.setAgent(loginId);
    // A logged-on setting maps to AVAILABLE, a logged-off one to UNAVAILABLE.
    state.setDeliberatestate(loggedOn ? AgentDeliberateState.AVAILABLE : AgentDeliberateState.UNAVAILABLE);
    state.setPsk(psk);

    DefaultHttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(postURI);
    httpPost.setEntity(new StringEntity(state.toJson(), ContentType.APPLICATION_JSON));
    try {
      // A status of 300 or above makes BasicResponseHandler throw HttpResponseException, an
      // IOException, which the caller logs.
      return httpClient.execute(httpPost, new BasicResponseHandler());
    } finally {
      // Closing in finally releases the client's connections even when execute throws.
      httpClient.close();
    }

  }

  @Override
  protected void startComponent() throws Throwable {
    StarfaceComponentProvider scp = StarfaceComponentProvider.getInstance();
    gbo = scp.fetch(GroupBusinessObject.class);
    pah = scp.fetch(PersonAndAccountHandler.class);
    rest = new RestTemplate();
  }

  @Override
  protected boolean startupCondition() {
    // Returns false until all four values are set; gbo, pah and rest are not checked here because
    // startComponent creates them.
    return watchGroupId != null && postURI != null && psk != null && log != null;
  }

  @Override
  protected void shutdownComponent() throws Throwable {
    watchGroupId = null;
    log = null;
    rest = null;
  }
}
