/*
 * Writes an endless series of log files filled with generated records, in the block format that
 * TestCreate's template and field patterns parse. Settings come either from the XML file, through
 * the no-argument constructor, or directly from the four-argument constructor. run creates the
 * folder and then repeats: open the next numbered file, write number records pausing sleep
 * milliseconds after each, and close. It ends only on an IOException or an interrupt.
 */
package com.solretec.frame.tdta;

import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.util.lang.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Random;

class WriteFile extends Thread {
	/**
	 * Static and shared, so every no-argument construction calls addXmlFile again on the same
	 * object.
	 */
	private static MultipleUtilityConf conf = new MultipleUtilityConf("");
	private String folder = "tmpFile";
	private String fileName = "testFile";
	private int number = 10000;
	private int sleep = 1000;
	
	public WriteFile(){
		conf.addXmlFile("conf" + File.separator + "WriteFile_conf.xml");
		folder = conf.getBaseValue("folder");
		fileName = conf.getBaseValue("fileName");
		// A missing or non-numeric value makes parseInt throw NumberFormatException, so
		// construction fails.
		number = Integer.parseInt(conf.getBaseValue("number"));
		sleep = Integer.parseInt(conf.getBaseValue("sleep"));
		System.out.println("number: " + number);
		System.out.println("sleep: " + sleep);
		
	}
	public WriteFile(String folder,String fileName,int number,int sleep){
		this.folder = folder;
		this.fileName = fileName;
		this.number = number;
		this.sleep = sleep;
	}
	
	public void run(){
		File fo = new File(folder);
		if(!fo.exists()){
			fo.mkdirs();
		}
		FileOutputStream fos =null ;
		OutputStreamWriter osw =null ;
		int count = 0;
		try{
			while(true){
				count++;
				// count starts at 1 and is padded to the ten digits an int can have, so the first file
				// is fileName + "0000000001.log" and the names sort in the order they are written (v1
				// reads a folder in name order); an existing file of that name is truncated.
				File file = new File(folder,fileName + String.format("%010d", count) + ".log");
				System.out.println("write folder:" + fo.getAbsolutePath());
				System.out.println("write file:" + file.getName());
				fos = new FileOutputStream(file);
				osw = new OutputStreamWriter(fos,"UTF-8");
				for(int i = 1;i<=number;i++){
					write(count,i,osw);
					// With number 10000 and sleep 1000, one file takes about 10000 seconds to
					// fill.
					Thread.currentThread().sleep(sleep);
				}
				// 写满一个文件后关闭，再写下一个
				close(osw,fos);
			}
		}catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			close(osw,fos);
		}
	}
	private void write(int count,int i,OutputStreamWriter fw)throws IOException{
		// For the third record in the second file, both values end in "_2_3".
		String user = "姓名_" + count + "_" + i ;
		String pwd = "密码_" + count + "_" + i ;
		// nextInt(20) gives 0 to 19, so age is in the range 20 to 39.
		int age = 20 + new Random().nextInt(20);
		String date = DateUtils.getNowTime();
		String content = "--start--\r\n" +
						 "user=" + user + "\r\n" +
						 "pwd=" + pwd + "\r\n" + 
						 "age=" + age + "\r\n" + 
						 "date=" + date + "\r\n" + 
						 "--end--" + "\r\n";
		fw.write(content);
		// Flushing after each record writes it to the file before the pause, so a reader never
		// waits a whole file for data.
		fw.flush();
	}
	private void close(OutputStreamWriter fw,FileOutputStream fos){
		try{
			if(fw != null){
				fw.close();
			}
			if(fos != null){
				fos.close();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

}
