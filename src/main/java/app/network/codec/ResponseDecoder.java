package app.network.codec;

public class ResponseDecoder
{
  /**
   * The output is one byte shorter than ByteDecoder's result. It is read with the platform default
   * charset.
   */
  public static String decode(String src) throws Exception {
    byte[] buff = ByteDecoder.decode(src);
    // The first byte is the shift key for all following bytes
    byte key = buff[0];
    byte[] b = new byte[buff.length - 1];
    for (int i = 1; i <= b.length; i++)
    {
      int w = buff[i];
      if ((byte)(w + key) > 255) {
        if (w < 128) {
          w -= key;
        }
      }
      else
        w -= key;
      b[(i - 1)] = (byte)w;
    }
    return new String(b);
  }
}
