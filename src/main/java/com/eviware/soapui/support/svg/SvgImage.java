/*
 * Renders SVG resources into raster images with Batik, optionally recolouring fill and stroke
 * attributes first. The icon path transcodes one URL at nine scales from 1 to 3 and wraps the
 * results in a multi-resolution image, while the FX path renders a single image at scale 1.
 * Recolouring parses the SVG into a DOM, walks every element's attributes and stores the edited
 * document on the transcoder input, so transcoding renders that document instead of re-reading the
 * URL. Failures end in a null result.
 */
package com.eviware.soapui.support.svg;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.welvitro.ready.core.Logging;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.parsers.SAXParserFactory;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.keys.LengthKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

public class SvgImage {

	private static final Logger LOG = LoggerFactory.getLogger( SvgImage.class );

	private static final String FAILED_TO_CREATE_ICON_MSG =  "Failed to create an icon: ";
	private static final String NONE_NODE_VALUE =  "none";
	private static final String FILL_NODE_NAME =  "fill";
	private static final String STROKE_NODE_NAME =  "stroke";
	private static final float DEFAULT_SCALE = 1f;
	private static final int SHORTEN_HEX_LENGTH = 4;
	private static final String HASH_SYMBOL = "#";

	/**
	 * A static buffer shared by all calls: matches found during the recursive walk are parked
	 * here, then written back and cleared by replaceColorsInDocument.
	 */
	private static final Map<Node, String> nodesToReplace = new HashMap<>();

	/**
	 * Resolved once at class load, because the document factory needs a SAX reader class name; the
	 * hard-coded default is kept if the lookup throws.
	 */
	private static final String XML_READER_CLASS_NAME = getXmlReaderClassName();
	/**
	 * A custom hint that BufferedImageTranscoder.setImageSize reads to scale the output width.
	 */
	private static final TranscodingHints.Key KEY_SCALE = new LengthKey();

	private static String getXmlReaderClassName() {
		String name = "com.sun.org.apache.xerces.internal.jaxp.SAXParserImpl$JAXPSAXParser";
		try {
			name = SAXParserFactory.newInstance().newSAXParser().getXMLReader().getClass().getName();
		} catch ( Exception e ) {
			LOG.error( "XMLReader get class name error (default will be used): ", e );
		}
		return name;
	}

	@Nullable
	public static Image create( URL url ) {
		return create( url, null );
	}

	@Nullable
	public static Image create( URL url, @Nullable SVGColorReplacementEntry[] colors ) {
		return createImage( url.toString(), colors );
	}

	@Nullable
	public static BufferedImage createFX( String path ) {
		URL url = UISupport.getImageUrlByPath( path );
		// Returns null when the path does not resolve to a resource URL.
		return url == null ? null : createFX( url );
	}

	@Nullable
	public static BufferedImage createFX( URL url ) {
		return createImageFX( new TranscoderInput( url.toString() ), null );
	}

	@Nullable
	public static BufferedImage createFX( URL url, SVGColorReplacementEntry[] colors ) {
		return createImageFX( new TranscoderInput( url.toString() ), colors );
	}

	@Nullable
	private static BufferedImage createImageFX( TranscoderInput transcoderInput, SVGColorReplacementEntry[] colors ) {
		try {
			if ( colors != null ) {
				setColorToTranscoderInput( transcoderInput, colors );
			}
			BufferedImageTranscoder transcoder = new BufferedImageTranscoder();
			transcoder.addTranscodingHint( KEY_SCALE, DEFAULT_SCALE );
			transcoder.transcode( transcoderInput, null );
			return transcoder.getBufferedImage();
		} catch ( TranscoderException | IOException e ) {
			Logging.logError( e, FAILED_TO_CREATE_ICON_MSG + e );
		}
		return null;
	}

	@Nullable
	private static BaseMultiResolutionImage createImage( String url, SVGColorReplacementEntry[] colors ) {
		try {
			TranscoderInput transcoderInput = new TranscoderInput( url );
			// Each scale gives one image; a 16-unit-wide icon, for example, comes out 16, 20, 24
			// and so on up to 48 pixels wide.
			List<Float> scales = List.of( DEFAULT_SCALE, 1.25f, 1.5f, 1.75f, 2f, 2.25f, 2.5f, 2.75f, 3f );
			List<BufferedImage> images = new ArrayList<>();

			for ( float scale : scales ) {
				BufferedImageTranscoder transcoder = new BufferedImageTranscoder();
				transcoder.addTranscodingHint( KEY_SCALE, scale );
				// The same input is recoloured again for every scale, which reparses the URL each
				// time.
				if ( colors != null ) {
					setColorToTranscoderInput( transcoderInput, colors );
				}
				transcoder.transcode( transcoderInput, null );
				images.add( transcoder.getBufferedImage() );

			}
			return new BaseMultiResolutionImage( images.toArray( new BufferedImage[0] ) );
		} catch ( TranscoderException e ) {
			Logging.logError( e, FAILED_TO_CREATE_ICON_MSG + e );
		} catch ( IOException e ) {
			// do nothing
		}
		return null;
	}

	public static void setColorToTranscoderInput( TranscoderInput transcoderInput,
																								SVGColorReplacementEntry[] colors ) throws IOException {
		SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory( XML_READER_CLASS_NAME );
		// Parses from the input's URI, so the input must have been built from a URL, as every
		// caller here does.
		SVGDocument svgDocument = (SVGDocument)factory.createDocument( transcoderInput.getURI() );
		SVGSVGElement root = svgDocument.getRootElement();
		changeColorOverDocument( root, colors );
		// Attaching the document makes the transcoder render the recoloured DOM rather than the
		// file behind the URI.
		transcoderInput.setDocument( svgDocument );
	}

	private static void changeColorOverDocument( Node node, SVGColorReplacementEntry[] colors ) {
		// A depth-first walk in which the attributes of each child are checked before recursing
		// into it.
		NodeList nodeList = node.getChildNodes();
		if ( nodeList != null ) {
			for ( int i = 0; i < nodeList.getLength(); i++ ) {
				Node currentNode = nodeList.item( i );
				NamedNodeMap namedNodeMap = currentNode.getAttributes();
				if ( namedNodeMap != null ) {
					for ( int j = 0; j < namedNodeMap.getLength(); j++ ) {
						Node namedNode = namedNodeMap.item( j );
						resetFillOrStrokeValue( namedNode, colors );
					}
				}
				changeColorOverDocument( currentNode, colors );
			}
		}
		// Runs at every level of the recursion, flushing and clearing the shared buffer after each
		// node's children are processed.
		replaceColorsInDocument();
	}

	private static void replaceColorsInDocument() {
		if ( nodesToReplace.size() > 0 ) {
			nodesToReplace.entrySet().forEach( nodeStringEntry -> {
				nodeStringEntry.getKey().setNodeValue( nodeStringEntry.getValue() );
			} );
		}
		nodesToReplace.clear();
	}

	private static void resetFillOrStrokeValue( Node namedNode, SVGColorReplacementEntry[] colors ) {
		// Only fill and stroke attributes whose value is not none are considered, compared
		// case-insensitively.
		if ( ( namedNode.getNodeName().equalsIgnoreCase( FILL_NODE_NAME ) ||
				   namedNode.getNodeName().equalsIgnoreCase( STROKE_NODE_NAME ) ) &&
				   !namedNode.getNodeValue().equalsIgnoreCase( NONE_NODE_VALUE ) ) {
			// With exactly one entry, its replacement colour goes on every such attribute without
			// checking the original colour. With several entries, only exact matches to an entry's
			// original colour are changed.
			if ( colors.length != 1 ) {
				for ( SVGColorReplacementEntry color : colors ) {
					if ( color.getOriginalColor() != null ) {
						String nodeValue = namedNode.getNodeValue();
						// Four-character values are treated as short hex, so #f0a becomes #ff00aa
						// before decoding.
						String stringFromDocument = nodeValue.length() == SHORTEN_HEX_LENGTH
								? transformShortenHexColorToHex( nodeValue )
								: nodeValue;
						Color colorFromDocument;
						try {
							colorFromDocument = Color.decode( stringFromDocument );
						} catch ( NumberFormatException e ) {
							// Values that Color.decode rejects, such as named colours or url
							// references, are left unchanged.
							continue;
						}
						Color originalColor = color.getOriginalColor();
						if ( colorFromDocument.equals( originalColor ) ) {
							// The change is queued rather than set at once; if several entries
							// match, the last one put wins.
							nodesToReplace.put( namedNode, ThemeUtils.encodeColor( color.getColorForReplacement() ) );
						}
					}
				}
			} else {
				namedNode.setNodeValue( ThemeUtils.encodeColor( colors[0].getColorForReplacement() ) );
			}
		}
	}

	private static String transformShortenHexColorToHex( String shortenHexColor ) {
		StringBuilder result = new StringBuilder();
		result.append( HASH_SYMBOL );
		// Skips index 0, taken as the leading hash, and doubles each remaining digit.
		for ( int index = 1; index < shortenHexColor.length(); index++ ) {
			char character = shortenHexColor.charAt( index );
			result.append( character ).append( character );
		}
		return result.toString();
	}

	/**
	 * Keeps the rendered image in memory instead of writing to an output, which is why transcode
	 * is called with a null output.
	 */
	private static class BufferedImageTranscoder extends ImageTranscoder {
		protected BufferedImage bufferedImage;

		public BufferedImage createImage( int width, int height ) {
			return new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		}

		public void writeImage( BufferedImage img, TranscoderOutput output ) throws TranscoderException {
			this.bufferedImage = img;
		}

		@Override
		protected void setImageSize( float docWidth, float docHeight ) {
			// The scale hint sets the target width to the document width times the scale before
			// the superclass computes the image size; for example, a width of 16 at scale 1.5
			// gives 24.
			if ( this.hints.containsKey( KEY_SCALE ) ) {
				float scale = (Float)this.hints.get( KEY_SCALE );
				this.hints.put( KEY_WIDTH, docWidth * scale );
			}
			super.setImageSize( docWidth, docHeight );
		}

		public BufferedImage getBufferedImage() {
			return this.bufferedImage;
		}

		public void setDimensions( int w, int h ) {
			this.hints.put( KEY_WIDTH, (float)w );
			this.hints.put( KEY_HEIGHT, (float)h );
		}
	}
}
