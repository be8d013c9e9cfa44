package bit.lsi.sar.nsg;

/**
 * Potency values are stored in nanomolar, and the pKi-style label text is computed once in the
 * constructor.
 */
public class Potency 
	{
		private static String[] units = new String[] {"M","mM","uM","nM","pM","fM"};
		
		  public static enum Units
		    {
		      fM, pM, nM, uM, mM, M;
		    }
		private double nM;
		private String potstring;
		/**
		 * The value is taken as nanomolar. A value of 10 gives pKi 8 and the label "10.000 nM".
		 */
		public Potency(double nM)
		{
			this.nM= nM;
			this.potstring=calcPotstring();
		}

		public Potency(double value,Units unit)
		{
			double factor = 1.0;
			switch (unit)
			{
			case fM: factor = 0.000001; break;
			case pM: factor = 0.001; break;
			case nM: factor = 1.0; break;
			case uM: factor = 1000.0; break;
			case mM: factor = 1000000.0; break;
			case M: factor = 1000000000.0; break;
			default: factor = 1.0; break;
			}
			// The factors scale to nanomolar: 5 uM becomes 5000 nM.
			this.nM=factor*value;
			this.potstring=calcPotstring();
		}
		public String toString()
		{			
			return potstring;
		}
		/**
		 * The value is scaled up by 1000 per step until it is at least 1, and each step moves one
		 * unit down the units array. For example, pKi 8 gives 1e-8 M, which becomes 10 after three
		 * steps, so the label is "10.000 nM". Molar values of 1 or more stay in "M", and values
		 * below a femtomolar, zero included, stay in "fM".
		 */
		public static String potString(double pKi)
		{
			double molar = Math.pow(10, -pKi);
			int i = 0;
			while (molar<1 && i<units.length-1)
			{
				molar = molar*1000;
				i++;
			}
			return String.format("%.3f", molar)+" "+units[i];
		}

		private String calcPotstring() 
		{
			return Potency.potString(getpKi());
		}
		public double getPot()
		{
			return nM;
			
		}
		public double getpKi()
		{
			// This converts nanomolar to pKi: 10 nM gives 9 - 1 = 8.
			return 9.0-Math.log10(nM);
			
		}
		public static double pSR(Potency pot1, Potency pot2) 
		{
			return  Math.log10(pot1.getPot()/pot2.getPot());
		}
		
		/**
		 * A negative pSR means the first potency value is smaller. For example, -1 gives "10.00:1"
		 * and +1 gives "1:10.00".
		 */
		public static String pSRtext(double pSR)
		{
			String spSR = String.format("%.2f", Math.pow(10,Math.abs(pSR)));
			if (pSR==0)
				return("1:1");
			if (pSR<0)
				return(spSR+":1");
			else 					
				return("1:"+spSR);
		}
		public double pSR(Potency pot2) 
		{
			return  Math.log10(nM/pot2.getPot());
		}
	}
