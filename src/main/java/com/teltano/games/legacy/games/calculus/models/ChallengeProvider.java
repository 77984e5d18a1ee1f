/*
 * Generates arithmetic quiz questions, each with a question string and numeric answer options.
 * getChallenges picks an operator for each question by level. It then builds the question either
 * from the multiplication tables held in Game.currentGame's sub-mode parameter or from random
 * operands sized by level and the second flag. It regenerates a question until its text differs
 * from every earlier one. setOptionsForChallenge always puts the correct result at index 0, which
 * is the index handed to ChallengeQuestion, and the finished array goes through
 * ChallengeQuestion.randomizeAnswers.
 */
package com.teltano.games.legacy.games.calculus.models;

import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeQuestion;

import java.util.ArrayList;
import java.util.Hashtable;

public class ChallengeProvider implements com.teltano.games.legacy.games.ChallengeProvider {

	static char[] simpleOperators = {'+', '-'};
	static char[] allOperators = {'+', '-', 'x', ':'};

	/**
	 * Minimum operand offset per operator, fed into generateNumberForLevel and also used as the
	 * smallest allowed subtraction result; looking up any other character unboxes null and throws
	 * NullPointerException.
	 */
	static Hashtable<Character, Integer> minByOperator = new Hashtable<>();

	static {
		minByOperator.put('+', 4);
		minByOperator.put('-', 4);
		minByOperator.put('x', 2);
		minByOperator.put(':', 2);
	}

	//returns distinct challenges, each with its question and answer options
	@Override
	public ChallengeQuestion[] getChallenges(int level, int nbChallenges, boolean second) {
		ChallengeQuestion[] challenges = new ChallengeQuestion[nbChallenges];
		for(int i = 0; i < nbChallenges; i++) {
			char operator = getOperator(level, second);
			ChallengeQuestion challenge;

			// Retries until the question text is new; nbChallenges must not exceed the number of
			// distinct questions the current settings can produce, or this keeps retrying.
			do {
				//for the multiplication submode, subModeParam is an ArrayList
				if (Game.currentGame != null && Game.currentGame.subMode != null && "multiplication".equals(Game.currentGame.subMode) && Game.currentGame.subModeParam instanceof ArrayList) {
					try {
						@SuppressWarnings("unchecked")
						ArrayList<Integer> multiplicationTables = (ArrayList<Integer>) Game.currentGame.subModeParam;
						// An empty table list falls back to the ordinary operator-based question.
						if (multiplicationTables != null && !multiplicationTables.isEmpty()) {
							challenge = generateChallenge(multiplicationTables, level);
						} else {
							challenge = generateChallenge(operator, level, second);
						}
					} catch (ClassCastException e) {
						Log.e("ChallengeProvider", "Cast error for subModeParam", e);
						challenge = generateChallenge(operator, level, second);
					} catch (Exception e) {
						Log.e("ChallengeProvider", "Unexpected error while generating challenge", e);
						challenge = generateChallenge(operator, level, second);
					}
				} else {
					challenge = generateChallenge(operator, level, second);
				}
			}
			while(isSameChallenge(challenges, challenge));
			challenges[i] = challenge;
		}
		return ChallengeQuestion.randomizeAnswers(challenges);
	}

	protected char getOperator(int level, boolean second) {
		char[] operators;
		// Levels 1 and 2 draw only from + and -, and every other level, including 0 or negatives,
		// draws from all four operators.
		if(level == 1 || level == 2) {
			operators = simpleOperators;
		}
		else {
			operators = allOperators;
		}
		int index = (int)(Math.random() * operators.length);
		return operators[index];
	}

	protected ChallengeQuestion generateChallenge(char operator, int level, boolean second) {

		int minValue = minByOperator.get(operator);

		int value1 = generateNumberForLevel(level, second, minValue);

		int value2;

		int result;

		if (operator == '+' ) {
			value2 = generateNumberForLevel(level, second, minValue);
			result = value1 + value2;
		} else if (operator == 'x'){
			// The right factor is always generated as if at level 1, which keeps it small: 3..7
			// normally (2+1+[0,5)), or 13..37 when second.
			value2 = generateNumberForLevel(1, second, minValue);
			result = value1 * value2;
		} else if (operator == '-'){
			value2 = generateNumberForLevel(level, second, minValue);
			if (value1 < value2){
				int temp = value1;
				value1 = value2;
				value2 = temp;
			}
			// Example: 12 - 10 gives 2, below the minimum of 4, so the left operand becomes 22 and
			// the result 12.
			if ((value1 - value2) < minValue){
				value1 += 10;
			}
			result = value1 - value2;
		}
		//Manage division by value2 => value1 = value2 * result
		else {
			// The left operand is value2 times an integer from 2..5, or 2..9 when second, so the
			// division is always exact.
			int mulRight = second ? 8 : 4;
			value2 = generateNumberForLevel(level, second, minValue);
			value1 = value2 * (int)(2 + (Math.random() * mulRight));
			result = value1/value2;
		}

		String question = value1 + " " + operator + " " + value2 + " = ?";
		String[] options = setOptionsForChallenge(result);
		ChallengeQuestion challenge = new ChallengeQuestion(question, options, 0);

		return challenge;
	}

	// Case where generateChallenge is called via subModeParam != null, ie multiplication submode is enabled (with subModeParam = ArrayList <Integer> multiplicationTables).
	private ChallengeQuestion generateChallenge(ArrayList<Integer> multiplicationTables, int level) {
		// Level 1 and any level other than 2 or 3 allow a factor of 0, giving a correct answer of
		// 0.
		int randomIndex = (int)(Math.random() * multiplicationTables.size());
		int factor1 = multiplicationTables.get(randomIndex);
		int factor2;
		if (level == 3) {
			factor2 = 5 + (int)(Math.random() * 11); // factor from 5->15
		} else if (level == 2) {
			factor2 = 2 + (int)(Math.random() * 11); // factor from 2->12
		} else {
			factor2 = (int)(Math.random() * 11); // factor 0->10
		}
		int result = factor1 * factor2;
		String question = factor1 + " x " + factor2 + " = ?";
		String[] options = setOptionsForChallenge(result);
		ChallengeQuestion challenge = new ChallengeQuestion(question, options, 0);
		return challenge;
	}

	/**
	 * Not second gives minValue + 5*level - 4 plus 0..4, e.g. level 1 with minimum 4 gives 5..9.
	 * Second gives minValue + 25*level - 14 plus 0..24, e.g. 15..39.
	 */
	protected int generateNumberForLevel(int level, boolean second, int minValue) {

		int value ;

		Log.d("value level ", level+ "test : "+ (second ? "true" : "false") + "min value : "+ minValue );


		if(!second) {
			value = (int) (minValue + ((Math.random() * 5) + (level * 5) - 4));
		}
		else{
			value = (int) (minValue + ((Math.random() * 25) + (level * 25) -14));
		}
		return value;
	}

	protected String[] setOptionsForChallenge(int correctNumber) {
		String[] options = new String[ChallengeQuestion.NB_OPTIONS];
		int[] ops = new int[ChallengeQuestion.NB_OPTIONS];
		ops[0] = correctNumber;
		int change;
		for(int i = 1; i < ChallengeQuestion.NB_OPTIONS; i++) {

			// Only values 0 and 1 come out here, so each slot is a small offset, plus or minus 10,
			// or a retry.
			int choice = (int)(Math.random() * 2);
			int sign = (int)(Math.random() * 3);

			if(choice == 0) {
				//option = correctNumber + a small offset depending on the option index
				if(sign == 0) {
					// The offsets grow with the slot index: slot 1 can get -2, +1 or +1, and slot
					// 2 can get -3, +2 or +3.
					change = -1 - i;
				} else if(sign == 1) {
					change = 1 * i;
				} else {
					change = 2 * i - 1;
				}
			} else if(choice == 1) {
				if(sign == 0) {
					change = 10;
				} else if(sign == 1) {
					change = -10;
				} else {
					change = 0;
				}
			} else {
				change = 0;
			}

			// retry this option if it is unchanged, not positive or already present
			if(change != 0 && correctNumber + change > 0) {
				boolean alreadyIn = false;
				for(int j = 1; j < i; j++) {
					if(ops[j] == ops[0] + change) {
						alreadyIn = true;
					}
				}
				if(!alreadyIn) {
					ops[i] = ops[0] + change;
				} else {
					i--;
				}
			} else {
				i--;
			}
		}

		for(int i = 0; i < ChallengeQuestion.NB_OPTIONS; i++) {
			options[i] = String.valueOf(ops[i]);
		}

		return options;
	}

	/**
	 * Duplicates are judged by question text alone; null slots of a partly filled array are
	 * skipped.
	 */
	protected boolean isSameChallenge(ChallengeQuestion[] challenges, ChallengeQuestion newChallenge) {
		if(challenges == null || newChallenge == null) return false;
		for(ChallengeQuestion challenge : challenges) {
			if(challenge != null) {
				if(newChallenge.getQuestion().equals(challenge.getQuestion())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each pair is drawn independently, so both operators can be the same.
	 */
	public String[][] listTwoOperators(int size) {
		String[] operators = {"+", "-", "x", ":"};
		String[][] operations = new String[size][2];
		for (int i = 0 ; i< size; i++) {
			operations[i][0] = operators[(int)(Math.random() * 4)];
			operations[i][1] = operators[ (int)(Math.random() * 4)];
		}
		return operations;
	}
}
