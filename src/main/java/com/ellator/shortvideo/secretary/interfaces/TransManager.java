/*
 * Process-wide singleton holding one replaceable QsyUrlParse, so code that sets the parser and
 * code that reads it share the same instance.
 */
package com.ellator.shortvideo.secretary.interfaces;

public class TransManager {

    private static volatile TransManager Instance;

    public synchronized static TransManager getInstance() {
        if (Instance == null) {
            Instance = new TransManager();
        }
        return Instance;
    }


    private QsyUrlParse qsyUrlParse;

    public QsyUrlParse getQsyUrlParse() {
        return qsyUrlParse;
    }

    public void setQsyUrlParse(QsyUrlParse qsyUrlParse) {
        this.qsyUrlParse = qsyUrlParse;
    }
}
