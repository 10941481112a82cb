/*
 * Collects the board and match numbers used in each round and finds free numbers for new ones. The
 * outer class holds one RndInfo per round and merges added numbers into it. The lookups on RndInfo
 * expect sort() to have run first.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RndIDInformation {
	private List<RndInfo> infos=new ArrayList<RndInfo>();
	/**
	 * Wraps nr in a one-element RndInfo. It appends that as a new round, or merges it into the
	 * existing round only if nr is not present yet, so duplicates are dropped.
	 */
	public void addMatch(int rnd,int nr)
	{
		int indx=rndindx(rnd);
		RndInfo ri= new RndInfo(rnd);
		ri.Matches.add(nr);
		if(indx==-1)
		{
			infos.add(ri);
		}
		else
		{
			if(!infos.get(indx).hasMatch(nr))
			{
			infos.set(indx, infos.get(indx).addToRndInfo(ri));
			}
		}
		
	}
	public void addBoard(int rnd,int nr)
	{
		int indx=rndindx(rnd);
		RndInfo ri= new RndInfo(rnd);
		ri.Boards.add(nr);
		if(indx==-1)
		{
			infos.add(ri);
		}
		else
		{
			if(!infos.get(indx).hasBoard(nr))
			{
			infos.set(indx, infos.get(indx).addToRndInfo(ri));
			}
		}
		
	}
	public void setRndInfo(RndInfo rid)
	{
		int indx=rndindx(rid.Rnd);
		if(indx<0)
		{
			infos.add(rid);
		}
		else
		{
			infos.set(indx, rid);
		}
	}
	/**
	 * An unknown round gives a fresh empty RndInfo that is not stored. Changes to it are kept only
	 * after a call to setRndInfo.
	 */
	public RndInfo getRndInfo(int rnd)
	{
		for(int i=0;i<infos.size();i++)
		{
			if(infos.get(i).Rnd==rnd)
			{
				return infos.get(i);
			}
		}
		
		return new RndInfo(rnd);
	}
	private int rndindx(int rnd)
	{
		for(int i=0;i<infos.size();i++)
		{
			if(infos.get(i).Rnd==rnd)
			{
				return i;
			}
		}
		return -1;
	}
	public void sort()
	{
		for(int i=0;i<infos.size();i++)
		{
			RndInfo r=infos.get(i);
			r.sort();
			infos.set(i, r);
		}
	}
	public static class RndInfo
	{
		public int Rnd=0;
		private List<Integer> Boards=new ArrayList<Integer>();
		

		private List<Integer> Matches=new ArrayList<Integer>();
		public RndInfo(int rnd)
		{
			Rnd=rnd;
		}
		public void sort() {
			Boards.sort(new Comparator<Integer>() {
				@Override
				public int compare(Integer first, Integer second)
                {
                    return first - second;
                }
            });
			Matches.sort(new Comparator<Integer>() {
				@Override
				public int compare(Integer first, Integer second)
                {
                    return first - second;
                }
            });
			
		}
		/**
		 * Expects Matches sorted and starting at 0, and returns the first gap. For [0,1,3] the
		 * check at i=2 finds 2<3 and returns 2. With no gap it returns the size.
		 */
		public int getLowestMNr() {
			for(int i=0;i<Matches.size();i++)
			{
				if(i<Matches.get(i))
				{
					return i;
				}
			}
			return Matches.size();
		}
		// first board number from which nrOfBoards consecutive numbers are unused
		public int getLowestBSpace(int nrOfBoards) {
			int startindx=0;
			int start=1;
			while(startindx<Boards.size())
			{
				// Skips the run of used numbers to reach the next free start.
				while(this.hasBoard(start))
				{
					start++;
					startindx++;
				}
				boolean abort=false;
				int oc=1;
				// Checks the nrOfBoards-1 numbers after start. For Boards {1,2,4} and 2 boards,
				// start 3 fails on 4, jumps to 5, then 6 is free and 5 is returned.
				for(;oc<nrOfBoards && !abort;oc++)
				{
					abort=hasBoard(start+oc);
				}
				if(!abort)
				{
					return start;
				}
				start+=oc;
			}
			// With no boards recorded the result is 1.
			return start;
		}
		public int[] getBoards()
		{
			// Returns a new array in the list's current order.
			return Arrays.stream( Boards.toArray( new Integer[ 0 ] ) ).mapToInt( Integer::intValue ).toArray();
		}
		public int[] getMatches()
		{
			return Arrays.stream( Matches.toArray( new Integer[ 0 ] ) ).mapToInt( Integer::intValue ).toArray();
		}
		public void addBoard(int nr)
		{
			if(!hasBoard(nr))
			{
				Boards.add(nr);
			}
		}
		public void addMatch(int nr)
		{
			if(!hasMatch(nr))
			{
				Matches.add(nr);
			}
		}
		public boolean hasMatch(int nr)
		{
			for(int i:Matches)
			{
				if(i==nr)
				{
					return true;
				}
			}
			return false;
		}
		public boolean hasBoard(int nr)
		{
			for(int i:Boards)
			{
				if(i==nr)
				{
					return true;
				}
			}
			return false;
		}
		/**
		 * Appends without removing duplicates and returns this object, now changed.
		 */
		public RndInfo addToRndInfo(RndInfo other) {
			this.Boards.addAll(other.Boards);
			this.Matches.addAll(other.Matches);
			return this;
		}
		
	}
	

}
