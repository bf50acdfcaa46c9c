/*
 * Reads the whole stream into memory and hands the bytes to media3's WebvttParser, asking for all
 * cues. Each timed cue group then becomes one CaptionCue. errorCode maps a failure on this path to
 * the search's numeric code.
 */
package captions;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.webvtt.WebvttParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/** Reads a WebVTT caption file into cues, through media3's WebVTT parser. */
public final class CaptionParser {

    public static CaptionFile parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the caller's stream once it has been fully read.
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) bytes.write(buffer, 0, n);
        }
        List<CuesWithTiming> parsed = new ArrayList<>();
        new WebvttParser().parse(bytes.toByteArray(), SubtitleParser.OutputOptions.allCues(), parsed::add);
        CaptionFile file = new CaptionFile();
        for (CuesWithTiming timed : parsed) {
            CaptionCue cue = new CaptionCue();
            StringBuilder text = new StringBuilder();
            for (Cue part : timed.cues) {
                // Cues without text are skipped, so a group made only of such cues gives an empty
                // text and no segments.
                if (part.text == null) continue;
                String line = part.text.toString();
                cue.segments.add(line);
                // Lines of one group are joined with newlines and also kept one by one in
                // segments: "Hi" and "there" give "Hi\nthere".
                if (text.length() > 0) text.append('\n');
                text.append(line);
            }
            cue.text = text.toString();
            // Converts microseconds to ms by integer division, so 1,234,567 µs becomes 1234 ms.
            cue.start = timed.startTimeUs / 1000;
            cue.end = timed.endTimeUs / 1000;
            file.cues.add(cue);
        }
        return file;
    }

    /** The caption search error code of a failure: 4 a bad URL, 1 a network error, 2 a bad file. */
    public static int errorCode(Exception e) {
        // MalformedURLException is an IOException, so it must be tested first; otherwise a bad URL
        // would map to 1.
        if (e instanceof MalformedURLException) return 4;
        if (e instanceof IOException) return 1;
        return 2;
    }
}
