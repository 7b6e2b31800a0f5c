import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources: images, and the lines of the UTF-8 text files, one entry a line.
 * Also the game's random numbers.
 */
class StoryText {

    static StoryText instance;

    static final Random random = new Random();

    StoryText() {
        instance = this;
    }

    /**
     * Prints the failure and returns null when the image cannot be read.
     */
    static Image loadImage(String resource) {
        try {
            return Image.createImage(resource);
        } catch (IOException e) {
            System.out.println("cannot load " + resource);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 0 to n-1.
     */
    static int randomInt(int n) {
        return random.nextInt(n);
    }

    /**
     * Free memory, which the loading screen records after each step.
     */
    static long status() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * The lines of a UTF-8 text resource, without their line ends; empty when it is missing.
     */
    String[] splitLines(String resource) {
        Vector lines = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; )
                data.write(b);
            in.close();
            String text = new String(data.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0)
                    end = text.length();
                String line = text.substring(start, end);
                if (line.endsWith("\r"))
                    line = line.substring(0, line.length() - 1);
                lines.addElement(line);
                start = end + 1;
            }
        } catch (Exception e) {
            System.out.println("cannot read " + resource);
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Line index of a text resource.
     */
    String getStoryLine(String resource, int index) {
        return splitLines(resource)[index];
    }

    /**
     * One byte a pixel, [row][column]: 1 where the image's alpha is above threshold, else 0.
     */
    byte[][] loadImageMask(String resource, int threshold) {
        Image image = loadImage(resource);
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[width * height];
        image.getRGB(argb, 0, width, 0, 0, width, height);
        byte[][] mask = new byte[height][width];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                mask[y][x] = (byte) ((argb[y * width + x] >>> 24) > threshold ? 1 : 0);
        return mask;
    }
}
