/*
 * Renders a small 8x2 SVG through SvgImage, with and without colour replacements, and samples one
 * pixel in the middle of each of its four 2x2 cells. The samples show which fills and strokes each
 * replacement reached. A separate test checks that missing art yields a blank placeholder sized
 * from its name.
 */
package com.eviware.soapui.support.svg;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.MultiResolutionImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.ImageIcon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SvgImageTest {
    /**
     * The cells hold red, green, a red one step lower in the red channel, and a stroked-only
     * square. Its 1-unit stroke around a 1x1 box at 6.5 covers x 6 to 8, so the sampled pixel
     * shows the stroke colour.
     */
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"2\">"
            + "<rect x=\"0\" y=\"0\" width=\"2\" height=\"2\" fill=\"#f00\"/>"
            + "<rect x=\"2\" y=\"0\" width=\"2\" height=\"2\" fill=\"#00ff00\"/>"
            + "<rect x=\"4\" y=\"0\" width=\"2\" height=\"2\" fill=\"#fe0000\"/>"
            + "<rect x=\"6.5\" y=\"0.5\" width=\"1\" height=\"1\" fill=\"none\" stroke=\"#000\" stroke-width=\"1\"/>"
            + "</svg>";

    @TempDir
    Path dir;

    private int[] render(SVGColorReplacementEntry... colors) throws Exception {
        Path file = dir.resolve("art.svg");
        Files.writeString(file, SVG);
        Image image = SvgImage.create(file.toUri().toURL(), colors);
        // Variant 0 is taken as the base resolution, which must be 8 pixels wide like the SVG.
        BufferedImage base = (BufferedImage) ((MultiResolutionImage) image).getResolutionVariants().get(0);
        assertEquals(8, base.getWidth());
        int[] pixels = new int[4];
        for (int i = 0; i < 4; i++) {
            // Samples x = 1, 3, 5, 7 at y = 1, one pixel inside each cell, away from its
            // antialiased edges.
            pixels[i] = base.getRGB(i * 2 + 1, 1);
        }
        return pixels;
    }

    @Test
    void recoloursFillsAndStrokes() throws Exception {
        int red = 0xffff0000, green = 0xff00ff00, blue = 0xff0000ff, nearRed = 0xfffe0000, black = 0xff000000;
        // With no replacements the near-red cell stays distinct from red.
        assertArrayEquals(new int[]{red, green, nearRed, black}, render());
        // A null source colour replaces every colour, the black stroke included.
        assertArrayEquals(new int[]{blue, blue, blue, blue},
                render(new SVGColorReplacementEntry(null, Color.BLUE)));
        // Replacements are not chained: red becomes green but not then blue, green becomes blue,
        // and near red is left alone because only exact colours match.
        assertArrayEquals(new int[]{green, blue, nearRed, black},
                render(new SVGColorReplacementEntry(Color.RED, Color.GREEN),
                        new SVGColorReplacementEntry(Color.GREEN, Color.BLUE)));
    }

    @Test
    void missingArtIsABlankPlaceholderOfTheNamedSize() {
        // The size 24 comes from the "_24" in the name; a pixel value of 0 in the middle means
        // fully transparent.
        ImageIcon icon = SVGCollectionManager.getOrCreateImage("/no/such/art_24.svg", SVGIconState.HOVERED);
        BufferedImage image = (BufferedImage) icon.getImage();
        assertEquals(24, image.getWidth());
        assertEquals(24, image.getHeight());
        assertEquals(0, image.getRGB(12, 12));
    }
}
