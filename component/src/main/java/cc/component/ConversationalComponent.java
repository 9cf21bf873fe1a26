package cc.component;

import cc.component.exceptions.ReasoningEngineAccessException;
import cc.component.types.CCUser;
import cc.component.types.Concept;
import cc.component.types.Discourse;

/**
 * A conversation component that collects the personal profile of a CC user.
 */
public interface ConversationalComponent {

	public Discourse getDiscourseForConcept(Concept _user);

	public boolean initializeForUser(CCUser user);

	public void createNewUser(CCUser user) throws ReasoningEngineAccessException;
}
