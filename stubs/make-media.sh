#!/bin/sh
# Makes the stand-in camera's placeholder media once (outputs are committed): run from anywhere.
set -e
mkdir -p "$(dirname "$0")/camera" && cd "$(dirname "$0")/camera"
D=mnt/extsd/DCIM
mkdir -p $D/VIDEO/.THUMB $D/PHOTO/.THUMB $D/AUDIO
F="ffmpeg -hide_banner -loglevel error -y"
$F -f lavfi -i testsrc=size=160x120:rate=1 -t 10 -pix_fmt yuv420p -c:v libx264 -crf 35 -movflags +faststart $D/VIDEO/2024_0101_080000_001.mp4
$F -f lavfi -i testsrc=size=160x120:rate=1 -frames:v 1 -q:v 8 $D/VIDEO/.THUMB/2024_0101_080000_001.jpg
$F -f lavfi -i smptebars=size=320x240 -frames:v 1 -q:v 8 $D/PHOTO/2024_0101_100000_025.jpg
$F -f lavfi -i smptebars=size=160x120 -frames:v 1 -q:v 8 $D/PHOTO/.THUMB/2024_0101_100000_025.jpg
$F -f lavfi -i sine=frequency=440:duration=10 -ac 1 -c:a aac -b:a 16k $D/AUDIO/2024_0101_110000_045.aac
$F -f lavfi -i testsrc=size=320x180:rate=1 -frames:v 1 -q:v 8 preview.jpg
$F -f lavfi -i testsrc=size=320x180:rate=1 -vf "select=eq(n\,1)" -frames:v 1 -q:v 8 preview2.jpg
