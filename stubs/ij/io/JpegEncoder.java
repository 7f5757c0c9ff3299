// Stand-in for the JpegEncoder of older ImageJ versions, which no served version has any more:
// writes a JPEG of an image at a quality of 1 to 100, through javax.imageio.
package ij.io;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Grabs the image's pixels into an RGB BufferedImage and writes it as JPEG to the stream with the
 * first ImageIO JPEG writer, at quality/100.
 */
public class JpegEncoder {
  private Image image;
  private int quality;
  private OutputStream out;

  public JpegEncoder(Image image,int quality,OutputStream out){
    this.image = image;
    this.quality = quality;
    this.out = out;
  }

  public void Compress() throws IOException {
    PixelGrabber grabber = new PixelGrabber(image,0,0,-1,-1,true);
    try {
      grabber.grabPixels();
    }
    catch(InterruptedException e){
      throw new IOException(e);
    }
    int width = grabber.getWidth();
    int height = grabber.getHeight();
    BufferedImage rgb = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
    rgb.setRGB(0,0,width,height,(int[])grabber.getPixels(),0,width);

    ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    param.setCompressionQuality(quality/100f);
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    writer.setOutput(ios);
    writer.write(null,new IIOImage(rgb,null,null),param);
    ios.flush();
    writer.dispose();
  }
}
