/*
 * Holds text as a byte array that always ends in one extra zero byte, which toString treats as the
 * end of the text.
 */
package unnamed;

public final class ByteText {
	public byte[] bytes;
	
	public ByteText(){
	}
	public ByteText(byte[] text,int start,int end){
		bytes = new byte[end+1];
		System.arraycopy(text,start,bytes,0,end);
	}
	/**
	 * Copies only up to the first zero byte, or the whole array if it has none.
	 */
	public ByteText(byte[] text){
		int i = 0;
		for(i=0;i<text.length && text[i]!=0;i++){
			;
		}
		bytes = new byte[i+1];
		System.arraycopy(text,0,bytes,0,i);
	}
	public ByteText(String text){
		byte[] encoded = text.getBytes();
		bytes = new byte[encoded.length+1];
		System.arraycopy(encoded,0,bytes,0,encoded.length);
	}
	/**
	 * Swaps only the first occurrence of with for what. For example, "a%b" plus terminator (4
	 * bytes) with with "%" and what "xy" gives 5 bytes: "a", "xy", "b", terminator.
	 */
	public final void replace(byte[] what,byte[] with){
		int idx = 0;
		if((idx = indexOf(with,0))!=-1){
			byte[] result = new byte[(bytes.length-with.length)+what.length];
			System.arraycopy(bytes,0,result,0,idx);
			System.arraycopy(what,0,result,idx,what.length);
			System.arraycopy(bytes,idx+with.length,result,idx+what.length,result.length-(idx+what.length));
			bytes = result;
		}
	}
	/**
	 * Naive search: on a mismatch, pos steps back by the matched count so the next start is
	 * retried. In "aab" searching "ab", the second 'a' restarts the match and 1 is returned.
	 */
	public final int indexOf(byte[] text,int offset){
		int match = 0;
		int pos = offset;
		for(pos = offset;pos<bytes.length;pos++){
			if(bytes[pos]==text[match]){
				match++;
				if(match>=text.length){
					break;
				}
			}else{
				pos -= match;
				match = 0;
			}
		}
		int matchPos = 0;
		if(pos>=bytes.length){
			matchPos = -1;
		}else{
			matchPos = pos-(text.length-1);
		}
		return matchPos;
	}
	/**
	 * length acts as an end index: remove(2,5) on 8 bytes keeps bytes 0, 1, 5, 6 and 7.
	 */
	public final void remove(int offset,int length){
		byte[] result = new byte[bytes.length-(length-offset)];
	    System.arraycopy(bytes, 0, result, 0, offset);
	    System.arraycopy(bytes, length, result, offset, bytes.length-length);
	    bytes = result;
	}
	public final String toString(){
		return asString(bytes);
	}
	private static String asString(byte bytes[])
	{
	    int i = 0;
	    for(i=0;i<bytes.length && bytes[i]!=0;i++){
	    	;
	    }
	    char chars[] = new char[i];
	    for(int c=0;c < chars.length; c++)
	    {
	        chars[c] = (char)(bytes[c] & 0xFF);
	    }

	    return new String(chars);
	}

}
