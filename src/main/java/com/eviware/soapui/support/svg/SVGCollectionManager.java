/*
 * Builds one ImageIcon per path, state and theme on first request and reuses it afterwards. The
 * cache is a plain HashMap guarded by the class lock of getOrCreateImage. It is never cleared, so
 * switching theme adds entries rather than replacing them.
 */
package com.eviware.soapui.support.svg;

import com.eviware.soapui.ui.common.ThemeUtils;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 * Renders and caches SVG icons per state and theme. Art missing from the classpath gets a
 * transparent placeholder; its size comes from a trailing number in the name, e.g. "_12.svg" or
 * "-64.svg", and is 16 otherwise.
 */
public class SVGCollectionManager {
    private static final int DEFAULT_SIZE = 16;
    /**
     * Captures one to three digits after _ or -, with an optional -darktheme suffix: "run_12.svg"
     * gives 12 and "run-64-darktheme.svg" gives 64.
     */
    private static final Pattern SIZE_IN_NAME = Pattern.compile("[_-](\\d{1,3})(-darktheme)?\\.svg$");
    private static final Map<String, ImageIcon> ICONS = new HashMap<>();

    public static synchronized ImageIcon getOrCreateImage(String path, SVGIconState state) {
        boolean lightTheme = ThemeUtils.isLightTheme();
        // The theme is part of the key, so an icon coloured for one theme is never reused in the
        // other.
        String key = path + '|' + state + '|' + lightTheme;
        ImageIcon icon = ICONS.get(key);
        if (icon == null) {
            icon = new ImageIcon(createImage(path, state, lightTheme));
            ICONS.put(key, icon);
        }
        return icon;
    }

    private static Image createImage(String path, SVGIconState state, boolean lightTheme) {
        URL url = SVGCollectionManager.class.getResource(path);
        Image image = null;
        if (url != null) {
            Color color = state.getColor(lightTheme);
            // A state colour is applied as a single replacement entry whose original colour is
            // null. DEFAULT has no colour, so its art renders unchanged.
            image = color == null ? SvgImage.create(url)
                    : SvgImage.create(url, new SVGColorReplacementEntry[]{new SVGColorReplacementEntry(null, color)});
        }
        if (image == null) {
            int size = placeholderSize(path);
            image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        }
        return image;
    }

    private static int placeholderSize(String path) {
        Matcher matcher = SIZE_IN_NAME.matcher(path);
        // Math.max turns a zero such as "_0.svg" into 1, because a BufferedImage needs a positive
        // size.
        return matcher.find() ? Math.max(1, Integer.parseInt(matcher.group(1))) : DEFAULT_SIZE;
    }
}
