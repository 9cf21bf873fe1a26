/*
 * Registers with a Umko engine a fixed set of concepts, four rules and five sample assertions,
 * using three static methods that share no state. Rule and assertion text is written as
 * parenthesized word lists and parsed by the Rule and Statement constructors, using words
 * registered in addConcepts. Failures are printed rather than thrown, so callers never see them.
 */
package si.galbeza;

import java.text.ParseException;

import si.valvivel.umko.engine.Umko;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;

public class Concepts {

    /**
     * Adds concepts to UMKO.
     *
     * @param umko
     *            UMKO system instance to add concepts to.
     */
    public static void addConcepts(Umko umko) {

        umko.addConcept(new Concept("event"));
        umko.addConcept(new Concept("Accident"));
        umko.addConcept(new Concept("Malfunction"));

        umko.addConcept(new Concept("Stuck"));

        umko.addConcept(new Concept("response"));
        umko.addConcept(new Concept("Tow"));

        umko.addConcept(new Concept("ask"));

        umko.addConcept(new Concept("UpsideDown"));
        umko.addConcept(new Concept("SideUp"));
        umko.addConcept(new Concept("OnWheels"));

        umko.addConcept(new Concept("LessThan20M"));
        umko.addConcept(new Concept("MoreThan20M"));

        umko.addConcept(new Concept("OnRoad"));

        // distance, Vehicle, Road and XX make up the statement that the first rule asks for; later
        // rules match it with LessThan20M or MoreThan20M in the XX place.
        umko.addConcept(new Concept("distance"));
        umko.addConcept(new Concept("Vehicle"));
        umko.addConcept(new Concept("Road"));
        umko.addConcept(new Concept("XX"));
        umko.addConcept(new Concept("transmission"));
        umko.addConcept(new Concept("Automatic"));

        // the names that addAssertions uses
        umko.addConcept(new Concept("dogodek"));
        umko.addConcept(new Concept("nesreca"));
        umko.addConcept(new Concept("okvara"));
        umko.addConcept(new Concept("odgovor"));
        
    }

    /**
     * Adds rules to UMKO.
     *
     * @param umko
     *            UMKO system instance to add rules to.
     */
    public static void addRules(Umko umko) {

        // One try block covers all four rules, so if the second rule fails to parse, the third and
        // fourth are never added.
        try {

            // The rules chain: (event Accident) asks for the distance statement, a LessThan20M
            // answer yields (response Tow), and that asks about transmission; the inner quotes are
            // escaped.
            umko.addRule(new Rule(
                    "((event Accident) -> (ask \"(distance Vehicle Road XX)\"))"));
            umko.addRule(new Rule("((distance Vehicle Road LessThan20M) -> (response Tow))"));
            umko.addRule(new Rule("((distance Vehicle Road MoreThan20M) -> (response \"nic ne moremo\"))"));
            umko.addRule(new Rule("((response Tow) -> (ask \"(transmission Automatic)\"))"));

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds assertions to UMKO.
     *
     * @param umko
     *            UMKO system instance to add assertions to.
     */
    public static void addAssertions(Umko umko) {

        try {
            // Each assertion pairs dogodek with a concept and a numeric third element, and the
            // same concept may repeat with different numbers.
            umko.addAssertion(new Statement("(dogodek nesreca 1)"));
            umko.addAssertion(new Statement("(dogodek okvara 2)"));
            umko.addAssertion(new Statement("(dogodek nesreca 3)"));
            umko.addAssertion(new Statement("(dogodek nesreca 4)"));
            umko.addAssertion(new Statement("(odgovor 1 25)"));

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
