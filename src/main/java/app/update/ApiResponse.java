/*
 * Reads a JSON reply with Gson's streaming JsonReader. It keeps the "msg" text in message and
 * walks the "data" object down to "client" only when a code of 0 has already been read.
 * parseResponse drives the top level and hands the same reader to parseData, which hands it on to
 * parseClient; each level consumes its own object, so the caller's loop resumes right after it.
 * Failures are printed and swallowed, and message keeps whatever had been read before.
 */
package app.update;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

public class ApiResponse {
    /**
     * Stays null when the input is empty or has no "msg" field; it is not reset between calls, so
     * a second parse without "msg" keeps the first value.
     */
    public String message;

    public void parseResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // Starts at -1, so "data" is parsed only after a "code" of 0 has been read; a "data" field
        // that comes before "code" is skipped.
        int code = -1;
        StringReader sr = new StringReader(json);
        JsonReader jr = new JsonReader(sr);
        boolean endFine = false;
        try {
            jr.beginObject();
            while (jr.hasNext()) {
                JsonToken jtk = jr.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = jr.nextName();
                    if (name.equals("code")) {
                        code = jr.nextInt();
                    } else if (name.equals("msg")) {
                        message = jr.nextString();
                    } else if (name.equals("data")) {
                        if (code == 0) {
                            parseData(jr);
                        } else {
                            jr.skipValue();
                        }
                    } else {
                        jr.skipValue();
                    }
                } else if (JsonToken.END_OBJECT.equals(jtk)) {
                    endFine = true;
                    jr.endObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // hasNext turns false at the closing brace, so the loop leaves it unread and this
            // endObject consumes it; if parsing failed midway, the call throws and the error is
            // ignored.
            if (!endFine) {
                try {
                    jr.endObject();
                } catch (Exception e) {
                }
            }
            try {
                // The reader and the StringReader are closed in separate try blocks, so a failure
                // on one does not skip the other.
                jr.close();
            } catch (Exception e) {

            }
            try {
                sr.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Expects the reader to be positioned at the value of "data". It reads one object, passes its
     * "client" value to parseClient and skips other fields; as in parseResponse, the finally block
     * consumes the closing brace.
     */
    public final void parseData(JsonReader reader) {
        /*"data": {
			"client": {
				"recharge_days": "1"--用户剩余有效期
			}
		}*/
        boolean endFine = false;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    if (name.equals("client")) {
                        parseClient(reader);
                    } else {
                        reader.skipValue();
                    }
                } else if (JsonToken.END_OBJECT.equals(jtk)) {
                    endFine = true;
                    reader.endObject();
                }
            }
            if (endFine) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!endFine) {
                try {
                    reader.endObject();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the "client" object; recharge_days is read and discarded, so the call only moves the
     * reader past this object.
     */
    public final void parseClient(JsonReader reader) {
        /*"data": {
			"client": {
				"recharge_days": "1"--用户剩余有效期
			}
		}*/
        boolean endFine = false;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken jtk = reader.peek();
                if (JsonToken.NAME.equals(jtk)) {
                    String name = reader.nextName();
                    if (name.equals("recharge_days")) {
                        reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                } else if (JsonToken.END_OBJECT.equals(jtk)) {
                    endFine = true;
                    reader.endObject();
                }
            }
            if (endFine) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!endFine) {
                try {
                    reader.endObject();
                } catch (Exception e) {
                }
            }
        }
    }
}
