/*
 * Command-line passenger for the stub server. Usage: node stubs/passenger.js <clientId> [viajeId]
 * (server: env URL, default http://127.0.0.1:$PORT, PORT default 4123). Registers as clientId, joins
 * the viaje's trip room, prints every event received and reads commands from stdin:
 *   accept <viajeId> <driverId> [price]  offer_accepted (price: that driver's last offer by default)
 *   reject <viajeId> [driverId]          offer_rejected (no driverId: to the whole trip room)
 *   say <driverId> <text...>             chat text to the driver
 *   history <driverId> | join <viajeId> | quit
 */
const readline = require('readline');
const { io } = require('socket.io-client');

const [clientId, viajeId] = process.argv.slice(2);
if (!clientId) { console.error('usage: node passenger.js <clientId> [viajeId]'); process.exit(1); }
const url = process.env.URL || `http://127.0.0.1:${process.env.PORT || 4123}`;
const socket = io(url);
const lastPrice = {}; // driverId -> last offered price

socket.on('connect', () => {
  socket.emit('register', clientId);
  if (viajeId) socket.emit('join_trip', { tripId: viajeId, userId: clientId, role: 'cliente' });
  console.log(`connected to ${url} as ${clientId}${viajeId ? ' in trip ' + viajeId : ''}`);
});
socket.on('connect_error', (e) => console.log('connect error:', e.message));
socket.onAny((event, data) => {
  if (event === 'driver_offer') lastPrice[data.driverId] = data.price;
  if (event === 'send_offer') lastPrice[data.conductorId] = data.montoOfertado;
  console.log(`<- ${event} ${JSON.stringify(data)}`);
});

const send = (event, data) => { socket.emit(event, data); console.log(`-> ${event} ${JSON.stringify(data)}`); };
readline.createInterface({ input: process.stdin }).on('line', (line) => {
  const [cmd, a, b, ...rest] = line.trim().split(/\s+/);
  if (cmd === 'accept' && a && b) send('offer_accepted', { tripId: a, viajeId: a, driverId: b, clientId, price: rest[0] || lastPrice[b] || '' });
  else if (cmd === 'reject' && a) send('offer_rejected', { tripId: a, viajeId: a, driverId: b, clientId });
  else if (cmd === 'say' && a && b) send('chat_message', { senderId: clientId, recipientId: a, type: 'text', text: [b, ...rest].join(' ') });
  else if (cmd === 'history' && a) send('get_message_history', { clientId, motoId: a });
  else if (cmd === 'join' && a) send('join_trip', { tripId: a, userId: clientId, role: 'cliente' });
  else if (cmd === 'quit') process.exit(0);
  else if (cmd) console.log('commands: accept <viajeId> <driverId> [price] | reject <viajeId> [driverId] | say <driverId> <text> | history <driverId> | join <viajeId> | quit');
}).on('close', () => process.exit(0));
