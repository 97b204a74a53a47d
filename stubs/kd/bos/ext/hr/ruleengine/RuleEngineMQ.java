/*
 * Stand-in for the rule engine's message queue: keeps every message it receives, in order.
 */
package kd.bos.ext.hr.ruleengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RuleEngineMQ {

    private static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void send(String topic, String body) {
        MESSAGES.add(topic + " " + body);
    }

    public static List<String> received() {
        return new ArrayList<>(MESSAGES);
    }
}
