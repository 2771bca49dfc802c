/*
 * Holds a challenge string and the timestamp that comes with it, both kept as the raw strings they
 * were set to. The timestamp helpers parse it through JsonUtil.parseDate. With no constructor,
 * both fields start null, which is why toString checks each one before appending.
 */
package pl.com.galnolix.pcksef.shared.ksef.model;

import java.util.Date;

import unnamed.JsonUtil;

public class ChallengeModel {

    private String timestamp;

    private String challenge;

    /**
     *
     * @return timestamp
     */
    public String getTimestamp() {

        return timestamp;
    }

    public void setTimestamp(String timestamp) {

        this.timestamp = timestamp;
    }

    /**
     *
     * @return challenge
     */
    public String getChallenge() {

        return challenge;
    }

    public void setChallenge(String challenge) {

        this.challenge = challenge;
    }

    public Date getTimestampAsDate() {

        return JsonUtil.parseDate(getTimestamp());
    }

    /**
     * Converts through Instant to milliseconds since the epoch, the same value Date.getTime would
     * give.
     */
    public long getTimestampAsLong() {

        return getTimestampAsDate().toInstant().toEpochMilli();
    }

    /**
     * Always prints both labels, each ending in a newline; a null value leaves the text after its
     * label empty.
     */
    @Override
    public String toString() {

        StringBuilder strBuf = new StringBuilder();

        strBuf.append("Timestamp: ");

        if (getTimestamp() != null) {

            strBuf.append(getTimestamp());
        }

        strBuf.append("\n");

        strBuf.append("Challenge: ");

        if (getChallenge() != null) {

            strBuf.append(getChallenge());
        }

        strBuf.append("\n");

        return strBuf.toString();
    }
}
