package jdbc.FrontBase;

import cryptix.provider.cipher.DES;
import cryptix.provider.key.RawKey;

/**
 *	Computes a DES based digest of a user name and password as a 16 character hex-like string.
 */
class FBJPasswordDigest{

static String digest(String user, String password)throws Exception{
	byte	result[]=new byte[16];		
			
	if(password==null||password.length()==0)
		return "";
	
	DES		des_alg=new DES();
	byte	k1[]=new byte[8];
	byte	iv[]=new byte[8];

	des_alg.initEncrypt(new RawKey("DES",k1));
	for(int i=0;i<password.length();i++){
		iv=des_alg.crypt(iv);
	    iv[4]^=password.charAt(i);
	}
	for(int i=0;i<user.length();i++){
		 iv=des_alg.crypt(iv);
	     iv[6]^=user.charAt(i);
	}
    for(int i=0;i<8;i++){
	    int v=iv[i]&0xFF;
	    result[i+i]=(byte)FBJTypes.hexDigits[v%16];
	    result[i+i+1]=(byte)FBJTypes.hexDigits[v/16];
	}

    return new String(result);
	}// end digest
	
}// end FBJPasswordDigest
