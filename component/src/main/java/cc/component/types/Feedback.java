/*
 * Holds a user's answer to one question, tied to a main topic and a question identifier, both
 * Concept values. It is built with only the topic or with all three fields, and the one-argument
 * setters replace a field afterward.
 */
package cc.component.types;

public class Feedback {
    private Concept topic; // main topic
    private Concept questionID;
    private String answer; // user answer

    /**
     * Question and answer stay null until their setters are called.
     */
    public Feedback(Concept _topic) {
        topic = _topic;
    }
    public Feedback (Concept _topic, Concept _qID, String _answer) {
        topic = _topic;
        questionID = _qID;
        answer = _answer;
    }
    public Concept getQuestionID() {
        return questionID;
    }

    public void setQuestionID() {
        this.questionID = questionID;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer() {
        this.answer = answer;
    }

    public Concept getTopic() {
        return topic;
    }

    public void setTopic(Concept topic) {
        this.topic = topic;
    }
    public void setQuestionID(Concept questionID) {
        this.questionID = questionID;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
