/*
 * Pairs a cognitive function name with a game name, both set in the constructor and only read
 * afterwards.
 */
package presentation.menu.models;

public class Recommendation {

    private String nom_fct, jeu;

    public Recommendation(String cognitiveFunction, String game){
        nom_fct = cognitiveFunction;
        jeu = game;
    }

    public String getCognitiveFunction(){
        return nom_fct;
    }

    public String getGame(){
        return jeu;
    }
}
