package com.teltano.games.legacy.games;

/**
 * A round of the shape games: a question shape, the answer shapes and the mode telling what must
 * match (Shape.MODE_COLOR, MODE_FORM or MODE_COLORFORM).
 */
public class ChallengeShape extends Challenge<Shape> {

    private final Shape question;
    private final Shape[] answers;
    private final int mode;

    public ChallengeShape(Shape question, Shape[] answers, int mode) {
        this.question = question;
        this.answers = answers;
        this.mode = mode;
    }

    public Shape getQuestion() {
        return question;
    }

    @Override
    public Shape getOption(int index) {
        return answers[index];
    }

    public void setOption(int index, Shape shape) {
        answers[index] = shape;
    }

    public int getNbOptions() {
        return answers.length;
    }

    /** 0 colour, 1 form, 2 colour and form. */
    public int getMode() {
        return mode;
    }

    /** Whether the option matches the question under the mode of this round. */
    @Override
    public boolean isValid(int index) {
        return index >= 0 && index < answers.length && answers[index].isValidAnswer(question, mode);
    }

    @Override
    public String toString() {
        return "ChallengeShape{mode=" + mode + ", question=" + question.getType() + "/" + question.getColor()
                + ", options=" + answers.length + "}";
    }
}
